package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppEnvironment;

/**
 * Local > Unstage and the Unstage button: unstages the selected files with the
 * {@link UnstageAction} job in the window's task group.
 */
final class UnstageMenuAction extends SelectedFilesAction {
    private final TaskGroup taskGroup;

    UnstageMenuAction(@NotNull ItemSelectionModel model, @NotNull AppEnvironment env, @NotNull LogEntry logEntry, @NotNull ActionContext context2,
                      @NotNull NotesStore notes, @NotNull ActionContext ctx, @NotNull TaskGroup taskGroup) {
        super(model, ctx);
        this.taskGroup = taskGroup;
        initialize();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final java.util.List<Labelled> selected = LocalChanges.selectedFiles(model);
        if (selected.size() == 1 && java.nio.file.Files.isDirectory(Labelled.toPath(selected.get(0)))) {
            // One directory: its staged changes are scanned and offered in the recursive dialog (a
            // single file, e.g. an added one the scan's filter leaves out, is unstaged directly).
            new UnstageActionProvider(ActionEnvironment.forWindow(ctx, selected.get(0).getEnvironment()), ctx, HandlerFactory.forWindow(ctx))
                    .perform(ActionQuery.forItem(selected.get(0), PathAction.UNSTAGE));
            return;
        }
        UnstageContextAction.unstage(model, job -> taskGroup.submit(job, new JobOptions("Unstage")));
    }
}
