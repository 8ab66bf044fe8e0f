package norterex;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppEnvironment;

/**
 * Local > Stage and the Stage button: stages the selected files with the {@link StageAction}
 * job in the window's task group.
 */
final class StageMenuAction extends SelectedFilesAction {
    private final TaskGroup taskGroup;

    StageMenuAction(@NotNull ItemSelectionModel model, @NotNull AppEnvironment env, @NotNull LogEntry logEntry, @NotNull ActionContext context2,
                    @NotNull NotesStore notes, @NotNull ActionContext ctx, @NotNull TaskGroup taskGroup) {
        super(model, ctx);
        this.taskGroup = taskGroup;
        initialize();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final java.util.List<Labelled> selected = LocalChanges.selectedFiles(model);
        if (selected.size() == 1 && java.nio.file.Files.isDirectory(Labelled.toPath(selected.get(0)))) {
            // One directory: its changes are scanned and offered in the recursive dialog (selected
            // files are staged directly).
            new StageActionProvider(ActionEnvironment.forWindow(ctx, selected.get(0).getEnvironment()), ctx, HandlerFactory.forWindow(ctx))
                    .perform(ActionQuery.forItem(selected.get(0), PathAction.STAGE));
            return;
        }
        StageContextAction.stage(model, job -> taskGroup.submit(job, new JobOptions("Stage")));
    }
}
