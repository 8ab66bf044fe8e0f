package norterex;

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
        return repository.hasWorkTree() && getState(repository) == RepositoryState2.NORMAL;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final InputDialog dialog = new InputDialog("", "sgStashSave", Icons.defaultIcon(), "Stash Save",
                "Enter a message for the stash (optional).", context.getUiContext()) {
            @Override
            protected void validateInput(String text, @NotNull String initialText) {
            }
        };
        final int untracked = dialog.addOption("Include untracked files", false);
        final int keepIndex = dialog.addOption("Keep staged changes", false);
        open(dialog, message -> taskGroup.submit(createJob(repository, message.isEmpty() ? null : message,
                dialog.isOptionSelected(keepIndex), dialog.isOptionSelected(untracked)), new JobOptions("Stash Save")));
    }

    @NotNull
    GitOperation createJob(@NotNull GitEnvironment root, String message, boolean keepIndex, boolean includeUntracked) {
        return GitJob.operation(root, "Stash Save", (git, env) -> {
            final Graft stash = env.getStashService().save(keepIndex, includeUntracked, message, ProgressMonitor2.DEFAULT);
            ApplicationThread.invokeLater(stashes::fireChanged);
            return stash == null ? "There were no local changes to stash." : null;
        });
    }
}
