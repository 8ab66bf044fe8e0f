/*
 * Builds a popup menu from actions. Each action becomes a check item if it is checkable and a push
 * item otherwise, with its name (empty if null) and its enabled and selected state copied once at
 * creation, and trigger() run on selection. addSeparator() only marks a separator, which the next
 * addAction places.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A popup menu filled with actions given directly. A separator is only placed between items.
 */
public final class ActionMenu {
    private final Menu menu;
    private boolean separatorPending;

    public ActionMenu(@NotNull Menu menu) {
        this.menu = menu;
    }

    public void addAction(@NotNull LoggingInit action) {
        if (separatorPending) {
            new MenuItem(menu, SWT.SEPARATOR);
            separatorPending = false;
        }
        MenuItem item = new MenuItem(menu, action.isCheckable() ? SWT.CHECK : SWT.PUSH);
        item.setText(action.getName() != null ? action.getName() : "");
        item.setEnabled(action.isEnabled());
        item.setSelection(action.isSelected());
        item.setData(action);
        item.addListener(SWT.Selection, event -> action.trigger());
    }

    /** Adds the action unless it is null. */
    public void addOptionalAction(@Nullable LoggingInit action) {
        if (action != null) {
            addAction(action);
        }
    }

    public void addSeparator() {
        // Pending only if items already exist, so a separator never comes first or last, and two
        // calls in a row still give one separator.
        separatorPending = menu.getItemCount() > 0;
    }

    @NotNull
    public Menu getMenu() {
        return menu;
    }
}
