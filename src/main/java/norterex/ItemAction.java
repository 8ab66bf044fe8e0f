package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the menu actions that check out a selected item: the item shows as "Check Out NAME",
 * enabled while it can be checked out.
 */
public abstract class ItemAction extends LoggingInit {
    private final BranchSelectionItem item;

    protected ItemAction(@NotNull BranchSelectionItem item) {
        super("Check Out " + item.getName());
        this.item = item;
    }

    /** Only in a repository with a working tree. */
    protected boolean isCheckoutable(@NotNull BranchSelectionItem item) {
        return item.getRoot().hasWorkTree();
    }

    protected abstract void checkoutSelected(@NotNull BranchSelectionItem item);

    @Override
    protected boolean isEnabledFor() {
        return isCheckoutable(item);
    }

    @Override
    protected void performAction() {
        checkoutSelected(item);
    }
}
