/*
 * Cleans a repository's working tree in three steps: a choice dialog picks untracked files only or
 * also ignored ones, a dry-run job lists the paths, and after confirmation a real clean job is
 * submitted. The dry run runs in a scheduled task, and the lambda it returns then shows the
 * listing or the confirmation on the UI it is given. The choice is stored under "ignored", so the
 * next dialog preselects it.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Local > Clean Working Tree: asks whether to delete only the untracked files and directories or
 * also the ignored ones (the choice is remembered in the clean options), lists what would go
 * (the preview's "git clean -n"), and after confirmation deletes it ("git clean -f -d [-x]").
 */
final class CleanHandler implements SelectionActionHandler {
    /**
     * The index of each label is the choice: 0 means untracked only, 1 adds ignored files; the
     * preselection and the ignored flag both rely on this order.
     */
    static final List<String> CHOICES = List.of("Untracked files and directories", "Untracked and ignored files and directories");

    private final CleanPreviewHandler preview;
    private final ConfigNode options;
    private final ActionContext context;
    private final TaskGroup taskGroup;

    CleanHandler(@NotNull CleanPreviewHandler preview, @NotNull ConfigNode options, @NotNull ActionContext context, @NotNull TaskGroup taskGroup,
                 @NotNull ItemSelectionModel selectionModel) {
        this.preview = preview;
        this.options = options;
        this.context = context;
        this.taskGroup = taskGroup;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        // Enabled exactly when the preview action is, that is when the selection resolves to a
        // repository.
        return preview.isEnabled(selection);
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final GitEnvironment root = LocalChanges.repository(selection);
        if (root == null) {
            return;
        }
        final ActionDialogs dialogs = LocalChanges.dialogs();
        final int choice = dialogs.choose("Clean Working Tree", "What should be deleted from the working tree?", CHOICES,
                options.getBoolean("ignored", false) ? 1 : 0, context.getUiContext());
        // A negative choice means the dialog was cancelled; nothing is stored or run.
        if (choice < 0) {
            return;
        }
        final boolean ignored = choice == 1;
        options.put("ignored", ignored);
        // The dry run gets the same ignored flag as the later clean, so the list shown matches
        // what would be deleted.
        final LocalGitJob listing = CleanPreviewHandler.preview(root, ignored);
        taskGroup.schedule((operationContext, monitor) -> {
            context.getJobRunner().execute(listing, new JobOptions("Clean Preview"), ProgressDialog.HIDDEN, CommitFilter.DEFAULT);
            return ui -> {
                // An empty listing only shows the no-untracked-files message; there is nothing to
                // confirm or delete.
                if (listing.getOutput().isEmpty()) {
                    dialogs.showMessage("Clean Working Tree", CleanPreviewHandler.describe(listing.getOutput()), ui);
                } else if (dialogs.confirm("Clean Working Tree", "Do you want to delete these files? They can't be restored.\n\n"
                        + CleanPreviewHandler.describe(listing.getOutput()), "Delete", ui)) {
                    // Submitted only after the user confirms with Delete; the clean runs as its
                    // own job, outside this task.
                    taskGroup.submit(clean(root, ignored), new JobOptions("Clean"));
                }
            };
        });
    }

    @NotNull
    static LocalGitJob clean(@NotNull GitEnvironment root, boolean ignored) {
        // -f lets git delete, -d takes in untracked directories and -x adds ignored files; for
        // example, ignored true gives "git clean -f -d -x".
        return new LocalGitJob(root, "clean", ignored ? List.of("-f", "-d", "-x") : List.of("-f", "-d"), "clean");
    }
}
