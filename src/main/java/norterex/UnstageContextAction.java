package norterex;

import java.util.List;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Unstage in the files' context menu: unstages the selected files with the {@link UnstageAction}
 * job (which also works while HEAD has no commit yet).
 */
final class UnstageContextAction extends SelectedFilesAction {
    UnstageContextAction(@NotNull ItemSelectionModel model, @NotNull ActionContext context2, @NotNull NotesStore notes, @NotNull ActionContext ctx) {
        super(model, ctx);
        setText(UnstageTexts.title());
        initialize();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return !model.getChangeList().getItems().isEmpty();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        unstage(model, job -> LocalChanges.run(ctx, job, "Unstage"));
    }

    static void unstage(@NotNull ItemSelectionModel model, @NotNull Consumer<GitOperation> runner) {
        final List<RepoPathItem> items = StageContextAction.items(LocalChanges.selectedFiles(model));
        if (!items.isEmpty()) {
            runner.accept(new UnstageAction(items));
        }
    }
}
