/*
 * Context-menu Delete for selected files: labelled with DeleteTexts.title(), shown only while the
 * change list has items, and passes true to RemoveHandlers.delete, where the modifier-key variant
 * passes false.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Delete in the files' context menu: deletes the selected files from disk after asking.
 */
final class DeleteContextAction extends SelectedFilesAction {
    DeleteContextAction(@NotNull ItemSelectionModel model, @NotNull WorkingTree workingTree, @NotNull RepositoryState repoState,
                        @NotNull ActionContext context2, @NotNull ActionContext ctx) {
        super(model, ctx);
        setText(DeleteTexts.title());
        initialize();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        // Unlike the modifier-key variant, showing files alone does not make it visible.
        return !model.getChangeList().getItems().isEmpty();
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        RemoveHandlers.delete(model, true, ctx);
    }
}
