package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Clean Preview: lists the untracked files and directories that Clean would delete ("git clean
 * -n -d"), without deleting anything.
 */
final class CleanPreviewHandler implements SelectionActionHandler {
    private final ActionContext context;
    private final TaskGroup taskGroup;

    CleanPreviewHandler(@NotNull ActionContext context, @NotNull TaskGroup taskGroup) {
        this.context = context;
        this.taskGroup = taskGroup;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return LocalChanges.repository(selection) != null;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final GitEnvironment root = LocalChanges.repository(selection);
        if (root == null) {
            return;
        }
        final LocalGitJob preview = preview(root, false);
        taskGroup.schedule((operationContext, monitor) -> {
            context.getJobRunner().execute(preview, new JobOptions("Clean Preview"), ProgressDialog.HIDDEN, CommitFilter.DEFAULT);
            return ui -> LocalChanges.dialogs().showMessage("Clean Preview", describe(preview.getOutput()), ui);
        });
    }

    /**
     * The job that lists what a clean would delete, one "Would remove PATH" line each; ignored
     * adds the ignored files.
     */
    @NotNull
    static LocalGitJob preview(@NotNull GitEnvironment root, boolean ignored) {
        return new LocalGitJob(root, "clean", ignored ? List.of("-n", "-d", "-x") : List.of("-n", "-d"), "cleanPreview");
    }

    @NotNull
    static String describe(@NotNull List<String> lines) {
        return lines.isEmpty() ? "There are no untracked files to clean." : String.join("\n", lines);
    }
}
