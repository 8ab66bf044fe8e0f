/*
 * Asks for a revision and a reset mode, then submits a job to the window's task group that runs
 * "git reset --<mode> <revision>". perform returns on a cancelled or blank revision (the default
 * is HEAD), offers the three modes with mixed preselected, and asks for a further confirmation
 * before hard. The trimmed revision and the chosen mode string go to createJob.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Reset: moves the current branch to another commit; soft keeps index and working tree,
 * mixed keeps the working tree, hard (after a confirmation) discards both.
 */
final class ResetHandler extends RepositoryJobHandler {
    /**
     * The dialog's index goes straight into MODES.get, so this order fixes 1 as mixed and 2 as
     * hard, the numbers perform checks.
     */
    static final List<String> MODES = List.of("soft", "mixed", "hard");

    private final TaskGroup taskGroup;
    private final ActionDialogs dialogs;

    ResetHandler(@NotNull TaskGroup taskGroup, @NotNull ActionContext context, @NotNull ActionDialogs dialogs) {
        super(context);
        this.taskGroup = taskGroup;
        this.dialogs = dialogs;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final UiContext ui = context.getUiContext();
        final String revision = dialogs.askText("Reset", "Enter the commit to reset the current branch to.", "HEAD", ui);
        if (revision == null || revision.isBlank()) {
            return;
        }
        final int mode = dialogs.choose("Reset", "Reset to '" + revision.trim() + "':\nsoft keeps the index and the working tree, mixed the "
                + "working tree, hard discards the changes of both.", MODES, 1, ui);
        // A negative index is a cancelled choice; && binds tighter than ||, so the confirmation is
        // asked only for hard, and declining it returns like a cancel.
        if (mode < 0 || mode == 2 && !dialogs.confirm("Reset", "All uncommitted changes will be lost. Reset anyway?", "Reset", ui)) {
            return;
        }
        taskGroup.submit(createJob(repository, revision.trim(), MODES.get(mode)), new JobOptions("Reset"));
    }

    @NotNull
    static GitOperation createJob(@NotNull GitEnvironment root, @NotNull String revision, @NotNull String mode) {
        return GitJob.operation(root, "Reset", (git, env) -> {
            // "--" + mode gives e.g. "--mixed"; the job gives null as its result.
            GitJob.run(git, "reset", "--" + mode, revision);
            return null;
        });
    }
}
