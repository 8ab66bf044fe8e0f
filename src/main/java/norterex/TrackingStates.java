package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The SVN side of a ref for the branches view, read from the git-svn ref store: null for a ref
 * without SVN metadata.
 */
final class TrackingStates {
    private TrackingStates() {
    }

    /** A local or remote branch; a local branch may be pushed (dcommitted) to its SVN URL. */
    @Nullable
    static SvnInfo forBranch(@NotNull RefName ref, @NotNull BranchRefStore refStore) {
        return find(ref, refStore, ref.isLocal());
    }

    /** Another ref under refs/; it is never pushed. */
    @Nullable
    static SvnInfo forOtherRef(@NotNull RefName ref, @NotNull BranchRefStore refStore) {
        return find(ref, refStore, false);
    }

    @Nullable
    private static SvnInfo find(@NotNull RefName ref, @NotNull BranchRefStore refStore, boolean pushable) {
        SvnRefValue value = refStore.getValue(new RefPath(ref.getFullName()));
        return value != null ? new SvnInfo(value.url(), pushable) : null;
    }
}
