package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

import com.miratra.norterex.AppEnvironment;

/**
 * Commit in the files' context menu: stages the selected files and commits them, with the
 * message of the {@link CommitDialog}.
 */
final class CommitContextAction extends SelectedFilesAction {
    CommitContextAction(@NotNull ItemSelectionModel model, @NotNull AppEnvironment env, @NotNull ActionContext context2, @NotNull ActionContext ctx) {
        super(model, ctx);
        setText(Icons.commitTitle());
        initialize();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return !model.getChangeList().getItems().isEmpty();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final List<Labelled> files = LocalChanges.selectedFiles(model);
        if (!files.isEmpty()) {
            CommitFilesJob.commitWithDialog(files.get(0).getEnvironment(), files, ctx.getServiceLocator().getStatusTracker(), ctx);
        }
    }
}
