/*
 * Lets the user pick a remote-tracking branch for the current branch, then runs a background job
 * that records it as that branch's upstream. isEnabled checks for a scanned branch. perform reads
 * the current branch and the remote branches and asks through the dialogs. It then submits the job
 * from createJob to the task group.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Set Upstream: makes the current branch track a remote branch, the default of pull and
 * push.
 */
final class SetUpstreamHandler extends RepositoryJobHandler {
    private final TaskGroup taskGroup;
    private final ActionDialogs dialogs;

    SetUpstreamHandler(@NotNull ActionContext context, @NotNull TaskGroup taskGroup, @NotNull ActionDialogs dialogs) {
        super(context);
        this.taskGroup = taskGroup;
        this.dialogs = dialogs;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // Enabled only when scannedBranch returns a branch for this repository.
        return scannedBranch(repository) != null;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final String branch = currentBranch(repository);
        final List<String> remoteBranches = listRemoteBranches(repository);
        if (branch == null) {
            return;
        }
        if (remoteBranches.isEmpty()) {
            dialogs.showMessage("Set Upstream", "The repository has no remote branches; fetch from a remote first.", context.getUiContext());
            return;
        }
        // Preselects origin/ plus the current branch; indexOf gives -1 when that entry is absent,
        // and Math.max turns it into the first entry. E.g. branch main with [upstream/main,
        // origin/main] preselects index 1.
        final int preselected = Math.max(0, remoteBranches.indexOf("origin/" + branch));
        final int choice = dialogs.choose("Set Upstream", "Select the remote branch for '" + branch + "' to track.", remoteBranches, preselected,
                context.getUiContext());
        // Only a non-negative choice submits the job; a negative result submits nothing.
        if (choice >= 0) {
            taskGroup.submit(createJob(repository, branch, remoteBranches.get(choice)), new JobOptions("Set Upstream"));
        }
    }

    @NotNull
    static GitOperation createJob(@NotNull GitEnvironment root, @NotNull String branch, @NotNull String remoteBranch) {
        return GitJob.operation(root, "Set Upstream", (git, env) -> {
            // The chosen name is short, such as origin/main, so it is prefixed with refs/remotes/
            // to form the full remote-tracking ref.
            git.setTracking(RefName.branch(branch), RefName.of("refs/remotes/" + remoteBranch), ProgressMonitor2.DEFAULT);
            return null;
        });
    }
}
