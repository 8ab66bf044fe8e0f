package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of the branches view that a merge takes: a local branch item and a remote branch
 * item (either may be absent) of one repository.
 */
final class BranchPair {
    @Nullable
    private final BranchItem localItem;
    @Nullable
    private final BranchItem remoteItem;
    @NotNull
    private final RepoRoot repo;

    BranchPair(@Nullable BranchItem localItem, @Nullable BranchItem remoteItem, @NotNull RepoRoot repo) {
        this.localItem = localItem;
        this.remoteItem = remoteItem;
        this.repo = repo;
    }

    @Nullable
    BranchItem getLocalItem() {
        return localItem;
    }

    @Nullable
    BranchItem getRemoteItem() {
        return remoteItem;
    }

    @NotNull
    RepoRoot getRepo() {
        return repo;
    }
}
