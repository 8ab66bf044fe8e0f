package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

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

    /** The ref name of a git-svn ref path (the path is the full ref name); null for null. */
    @Nullable
    public static RefName toRefName(@Nullable RefPath path) {
        return path != null ? RefName.parse(path.getPath()) : null;
    }

    @NotNull
    public static RefName toBranchName(@NotNull RefPath path) {
        return RefName.parse(path.getPath());
    }

    /** The git-svn ref path of a ref name. */
    @NotNull
    public static RefPath toRefKey(@NotNull RefName ref) {
        return new RefPath(ref.getName());
    }

    @NotNull
    public static RefPath toBranchKey(@NotNull RefName ref) {
        return toRefKey(ref);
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
