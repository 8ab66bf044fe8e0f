package norterex;

import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The Expand All command of a repository window: expands every node of the tree view that has
 * the focus (the directories, files or branches).
 */
final class ExpandAllHandler implements SelectionActionHandler {
    ExpandAllHandler(@NotNull ActionContext context) {
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return !selection.getSelectedItems().isEmpty();
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final Tree tree = getFocusedTree();
        if (tree != null) {
            setExpanded(tree.getItems(), true);
        }
    }

    /**
     * The tree view that has the focus, null when the focus is elsewhere.
     */
    @Nullable
    static Tree getFocusedTree() {
        final Control focus = Display.getCurrent().getFocusControl();
        return focus instanceof Tree tree ? tree : null;
    }

    /**
     * Expands or collapses the items and all items below them.
     */
    static void setExpanded(@NotNull TreeItem[] items, boolean expanded) {
        for (TreeItem item : items) {
            if (expanded) {
                item.setExpanded(true);
            }
            setExpanded(item.getItems(), expanded);
            if (!expanded) {
                item.setExpanded(false);
            }
        }
    }
}
