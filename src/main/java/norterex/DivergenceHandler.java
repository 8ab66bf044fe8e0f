package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Decides what a Git-Flow operation does when a local branch and its remote counterpart have
 * diverged: each method returns true to let the operation update the local branch and go on, false
 * to stop it.
 */
public interface DivergenceHandler {

    /**
     * The local branch is only behind the remote branch; true fast-forwards it.
     */
    boolean handleBehind(@NotNull RefName localBranch, @NotNull RefName remoteBranch);

    /**
     * The remote branch is contained in the local branch, although both have own commits; true
     * accepts the local state.
     */
    boolean handleFastForward(@NotNull RefName localBranch, @NotNull RefName remoteBranch);

    /**
     * The local branch is contained in the remote branch; true moves the local branch to the remote
     * commit.
     */
    boolean handleMerge(@NotNull RefName localBranch, @NotNull RefName remoteBranch);
}
