package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A revision given to the SVN rebase by the name of a ref.
 */
public final class RevisionArgument {
    @NotNull
    private final RefName ref;

    private RevisionArgument(@NotNull RefName ref) {
        this.ref = ref;
    }

    @NotNull
    public static RevisionArgument fromRef(@NotNull RefName ref) {
        return new RevisionArgument(ref);
    }

    @NotNull
    public RefName getRef() {
        return ref;
    }

    @Override
    public String toString() {
        return ref.toString();
    }
}
