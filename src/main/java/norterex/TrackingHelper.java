package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The upstream tracking of the branch a window selects (the selected branch item, else the
 * current branch): whether it tracks one, and stopping it ("git branch --unset-upstream").
 */
final class TrackingHelper {
    /** Whether the branch is a local one that tracks an upstream branch. */
    boolean isTracking(@NotNull BranchSelection selection) {
        final BranchItem item = selection.getBranchItem();
        if (item != null) {
            return item.getLocal() && item.getRemoteRef() != null;
        }
        // the upstream as the window's last scan read it, since this is asked on every change of the selection
        final String branch = branchName(selection);
        return branch != null && selection.getRepository().getRefStore().getUpstream(RefName.branch(branch)) != null;
    }

    /** Whether the tracking can be stopped now: the branch commands are enabled and the branch tracks one. */
    boolean canStop(@NotNull BranchSelection selection, @NotNull StashStateInfo state) {
        return state.isEnabled() && !selection.isBare() && isTracking(selection);
    }

    /** Stops the tracking of the branch in the window's job runner. */
    void stop(@NotNull BranchSelection selection, @NotNull ActionContext context) {
        final String branch = branchName(selection);
        if (branch != null) {
            LocalChanges.run(context, stopJob(selection.getEnvironment(), branch), "Stop Tracking");
        }
    }

    @NotNull
    static GitOperation stopJob(@NotNull GitEnvironment root, @NotNull String branch) {
        return new ResetTrackingOperation(root, RefName.branch(branch));
    }

    /** The short name of the selected local branch, else of the current one; null for a detached HEAD or no (missing) repository. */
    @Nullable
    private static String branchName(@NotNull BranchSelection selection) {
        final BranchItem item = selection.getBranchItem();
        if (item != null) {
            return item.getLocal() ? item.getRef().getBranchName() : null;
        }
        final RefName head = selection.isLocal() ? selection.getRepository().getHeadRef() : null;
        return head != null && head.isLocalBranch() ? head.getBranchName() : null;
    }

    /** The upstream branch the branch tracks, from the repository's config; null for none. */
    @Nullable
    static String upstreamOf(@NotNull GitEnvironment root, @NotNull String branch) {
        try (Repository repository = new FileRepositoryBuilder().findGitDir(root.getPath().toFile()).build()) {
            return new BranchConfig(repository.getConfig(), branch).getMerge();
        } catch (IOException e) {
            return null;
        }
    }
}
