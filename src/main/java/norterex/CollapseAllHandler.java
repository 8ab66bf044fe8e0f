package norterex;

import org.eclipse.swt.widgets.Tree;
import org.jetbrains.annotations.NotNull;

/**
 * The Collapse All command of a repository window: collapses every node of the tree view that has
 * the focus.
 */
final class CollapseAllHandler implements SelectionActionHandler {
    CollapseAllHandler(@NotNull ActionContext context) {
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return !selection.getSelectedItems().isEmpty();
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final Tree tree = ExpandAllHandler.getFocusedTree();
        if (tree != null) {
            ExpandAllHandler.setExpanded(tree.getItems(), false);
        }
    }
}
