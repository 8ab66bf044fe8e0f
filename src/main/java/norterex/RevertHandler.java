/*
 * Offers two revert paths for a repository with a work tree in a normal or reverting state. The
 * selection path lets RevertFlow stop with its warning while a revert is in progress, then runs
 * RevertFlow over a client environment that is closed when trigger returns. The repository path
 * asks for a revision in a ref dialog with a "Commit the revert" option and submits a job from
 * createJob. That job resolves the revision to a commit only when it runs and returns the result
 * of RevertJob.
 */
package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Branch > Revert: undoes the changes of a commit with {@link RevertJob}, as a new commit or left
 * staged, in the window's task group.
 */
final class RevertHandler extends RepositoryJobHandler {
    private final TaskGroup taskGroup;

    RevertHandler(@NotNull TaskGroup taskGroup, @NotNull ActionContext context) {
        super(context);
        this.taskGroup = taskGroup;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // Any state other than NORMAL and REVERTING disables the action; REVERTING stays enabled,
        // so the selection path reaches RevertFlow's in-progress check.
        return repository.hasWorkTree() && (getState(repository) == RepositoryState2.NORMAL || getState(repository) == RepositoryState2.REVERTING);
    }

    /**
     * The revert of one commit picked from the selected repository's commits ({@link RevertFlow});
     * while a revert is in progress, only its warning.
     */
    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final ActionContextServices services = new ActionContextServices(context);
        final ScannedRepo repository = selection.requireSingleItem();
        if (RevertFlow.checkRevertInProgress(repository, services)) {
            return;
        }
        final ConfigNode settings = context.getServiceLocator().getSettings();
        // try-with-resources closes the client environment once trigger returns, so whatever
        // RevertFlow does with it must be done inside trigger.
        try (ClientEnvironment env = context.getJobRunner().getClients().createClientEnvironment(repository)) {
            // The function maps any repository to a supplier of a new RootSettings over the same
            // settings node.
            new RevertFlow(selection, repo -> () -> new RootSettings(settings), null, new RepoContext(env), new Settings(settings), services, services).trigger();
        }
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final InputDialog dialog = createRefDialog("sgRevert", "Revert", "Enter the commit whose changes to undo.", "HEAD",
                listBranches(repository, false), false);
        // addOption returns the option's index, read back with isOptionSelected when the dialog is
        // confirmed; the option starts selected.
        final int commit = dialog.addOption("Commit the revert", true);
        open(dialog, revision -> taskGroup.submit(createJob(repository, revision, dialog.isOptionSelected(commit)), new JobOptions("Revert")));
    }

    /**
     * The revert of the revision as a job; its commit is resolved when the job runs.
     */
    @NotNull
    GitOperation createJob(@NotNull GitEnvironment root, @NotNull String revision, boolean commit) {
        // Settings are read when the job is created, not when it runs.
        final Settings settings = new Settings(context.getServiceLocator().getSettings());
        return new GitOperation(root) {
            @Override
            protected @Nullable OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                                        @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) throws GitException {
                final ObjectId id;
                try {
                    // "^{commit}" peels the revision, e.g. an annotated tag, to the commit it
                    // points at; a name that resolves to nothing gives null.
                    id = env.getRepository().getRepository().resolve(revision + "^{commit}");
                } catch (IOException e) {
                    throw new GitException(e);
                }
                if (id == null) {
                    throw new GitException("'" + revision + "' is no commit.");
                }
                // Exactly one commit is reverted; the dialog's option decides whether RevertJob
                // commits.
                return new RevertJob(root, List.of(CommitIdConverter.toCommitId(id)), commit, new RepoContext(env), settings, null)
                        .execute(target, env, ctx, prompt, dialog, filter);
            }
        };
    }
}
