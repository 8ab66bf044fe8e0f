package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The branch side of a repository window's selection: the one selected repository and the branch
 * selected in its branches view, if any.
 */
public interface BranchSelection {
    /** The selected branch item, null when none is selected (the current branch counts then). */
    @Nullable
    BranchItem getBranchItem();

    @NotNull
    GitEnvironment getEnvironment();

    /** The selected repository as last scanned. */
    @NotNull
    RepoRoot getRepository();

    /** The local branches of the repository, for checking a new branch name. */
    @NotNull
    BranchStore getBranchStore();

    /** Whether HEAD is detached. */
    boolean isDetached();

    /** Whether the selected branch is a remote one. */
    boolean isRemote();

    /** Whether the repository has no working tree. */
    boolean isBare();

    /** Whether the selected branch (else the current one) is a local branch. */
    boolean isLocal();
}
