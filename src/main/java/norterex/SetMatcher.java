/*
 * Tests commit ids for membership in the set passed in, which is kept as given rather than copied;
 * a commit matches only when that set contains its id.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Matches the commits of a fixed set.
 */
public final class SetMatcher {

    @NotNull
    private final Set<CommitId> ids;

    public SetMatcher(@NotNull Set<CommitId> ids) {
        this.ids = ids;
    }

    public boolean matches(@NotNull CommitId id) {
        return ids.contains(id);
    }
}
