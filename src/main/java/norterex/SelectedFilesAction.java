package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action of a repository window on the files selected in its change list (the files' menu items,
 * context menu and alternatives): enabled while files are selected; shown always unless the subclass
 * says otherwise.
 */
abstract class SelectedFilesAction extends SelectionAction {
    SelectedFilesAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx) {
        super(model, ctx);
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return !LocalChanges.selectedFiles(model).isEmpty();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }
}
