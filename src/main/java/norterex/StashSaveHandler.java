/*
 * Lets the user stash a repository's local changes from a dialog and runs the stash as a job in
 * the task group. perform opens a StashAllDialog with an extra checkbox for untracked files and,
 * on OK, builds the job with createJob. The job runs StashSaveAction, then posts
 * StashStore.fireChanged to the application thread so listening views can reload. It compares the
 * stash count before and after to tell whether anything was stashed.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;

/**
 * Branch > Stash Save: puts the local changes aside as a stash with an optional message, with the
 * untracked files if chosen, and cleans the working tree; keeping the index leaves the staged
 * changes in place.
 */
final class StashSaveHandler extends RepositoryJobHandler {
    private final TaskGroup taskGroup;
    private final StashStore stashes;

    StashSaveHandler(@NotNull TaskGroup taskGroup, @NotNull StashStore stashes, @NotNull CommitSelection commitSelection, @NotNull ActionContext context,
                     @NotNull ActionContext context2, @NotNull NotesStore notes, @NotNull RepositoryViewState viewState, @NotNull ActionDialogs dialogs) {
        super(context);
        this.taskGroup = taskGroup;
        this.stashes = stashes;
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // Enabled only for a repository with a work tree whose state is NORMAL.
        return repository.hasWorkTree() && getState(repository) == RepositoryState2.NORMAL;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        // A one-element array lets the checkbox listener, a lambda, record the choice that perform
        // reads after the dialog closes; it starts false, so an untouched box leaves untracked
        // files out.
        final boolean[] includeUntracked = new boolean[1];
        final StashAllDialog dialog = new StashAllDialog("Stash", context, context.getUiContext()) {
            @Override
            protected void addExtraControls(GridBuilder builder, Composite container) {
                final Button untracked = new Button(container, SWT.CHECK);
                untracked.setText("Include untracked files");
                untracked.addListener(SWT.Selection, event -> includeUntracked[0] = untracked.getSelection());
                builder.begin();
                builder.add(untracked, builder.defaults(), builder.currentRow());
                builder.end();
            }
        };
        if (dialog.open() == AbstractDialog.OK) {
            // An empty message is passed on as null, so the stash gets no message of its own.
            taskGroup.submit(createJob(repository, dialog.getMessage().isEmpty() ? null : dialog.getMessage(), dialog.isKeepIndex(),
                    includeUntracked[0], dialog.isKeepWorkingTree()), new JobOptions("Stash Save"));
        }
    }

    @NotNull
    GitOperation createJob(@NotNull GitEnvironment root, String message, boolean keepIndex, boolean includeUntracked) {
        // This form always passes false for keepWorkingTree.
        return createJob(root, message, keepIndex, includeUntracked, false);
    }

    /**
     * The first commit's {@link StashSaveAction}; with nothing to stash, the stash list stays as it was and the message says so.
     */
    @NotNull
    GitOperation createJob(@NotNull GitEnvironment root, String message, boolean keepIndex, boolean includeUntracked, boolean keepWorkingTree) {
        final StashSaveAction save = new StashSaveAction(root, keepIndex, includeUntracked, keepWorkingTree, message);
        return new GitOperation(root) {
            @Override
            protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                              @NotNull PromptPolicy prompt, @NotNull ProgressDialog progress, @NotNull CommitFilter filter) throws GitException {
                // Counted before the save, so an unchanged count afterwards means nothing was
                // stashed.
                final int before = env.getStashService().list().size();
                save.execute(target, env, ctx, prompt, progress, filter);
                // Posted with invokeLater rather than run here, so the listeners run on the
                // application thread, not the job's.
                ApplicationThread.invokeLater(stashes::fireChanged);
                // A changed count gives a null result; otherwise the result is a callback that
                // shows the notice on the given parent, e.g. 2 stashes before and 2 after.
                return env.getStashService().list().size() != before ? null : parent -> MessageDialogs.show("sgStashSave", "Stash Save",
                        "There were no local changes to stash.", null, true, (UiContext) parent);
            }
        };
    }
}
