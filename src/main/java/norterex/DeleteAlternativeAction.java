/*
 * Offers the modifier-key Delete for selected files and hands the deletion to RemoveHandlers with
 * false, where the context-menu Delete passes true.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Delete with the modifier key: deletes the selected files from disk without asking.
 */
final class DeleteAlternativeAction extends SelectedFilesAction {
    DeleteAlternativeAction(@NotNull ItemSelectionModel model, @NotNull WorkingTree workingTree, @NotNull RepositoryState repoState,
                            @NotNull ActionContext context2, @NotNull ActionContext ctx) {
        super(model, ctx);
        initialize();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        // Visible while the model shows files, or when the change list holds at least one item
        // even if files are hidden.
        return model.isShowFiles() || !model.getChangeList().getItems().isEmpty();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        RemoveHandlers.delete(model, false, ctx);
    }
}
