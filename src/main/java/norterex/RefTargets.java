package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Links that name a ref as the target of a revelation, so the revealing view can show which ref
 * led to the commit.
 */
final class RefTargets {
    private RefTargets() {
    }

    @NotNull
    static CommitLink forRef(@NotNull RefName refName) {
        return new CommitLink() {
            @Override
            public String getShortName() {
                return refName.getDisplayName();
            }

            @Override
            public String getUri() {
                return "ref://" + refName.getName();
            }

            @Override
            public String toString() {
                return getUri();
            }
        };
    }
}
