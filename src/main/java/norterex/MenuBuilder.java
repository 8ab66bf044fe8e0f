package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds the items of a popup menu to an SWT menu: actions bound to keys in the host, actions given
 * directly, disabled text items and separators. A separator is only placed between items, never
 * first, last or twice in a row. Items follow their action's text, enabled and check state at the
 * time they are added.
 */
public final class MenuBuilder {
    private final Menu menu;
    private final ActionRegistrar actions;
    private boolean separatorPending;
    @Nullable
    private Control control;

    public MenuBuilder(@NotNull Menu menu, @NotNull ActionRegistrar actions) {
        this.menu = menu;
        this.actions = actions;
    }

    /**
     * A builder for the popup menu of the control; row filters add their entries for it.
     */
    public MenuBuilder(@NotNull Menu menu, @NotNull ActionRegistrar actions, @Nullable Control control) {
        this(menu, actions);
        this.control = control;
    }

    /**
     * Adds the action bound to the key; false, and nothing added, when none is bound.
     */
    public boolean add(@NotNull ActionKey key) {
        return add(actions.getAction(key));
    }

    /**
     * Adds the action; false, and nothing added, for null.
     */
    public boolean add(@Nullable LoggingInit action) {
        if (action == null) {
            return false;
        }
        createItem(action);
        return true;
    }

    /**
     * Lets the filter add its entries for the control the menu belongs to; false, and nothing
     * added, for null, for a menu of no canvas, or when the filter added none.
     */
    public boolean add(@Nullable RowFilter filter) {
        return filter != null && control instanceof Canvas canvas && filter.accepts(canvas, this);
    }

    public void addItem(@NotNull LoggingInit action) {
        add(action);
    }

    /**
     * Adds the action as the menu's default item.
     */
    public void addPrimary(@NotNull LoggingInit action) {
        menu.setDefaultItem(createItem(action));
    }

    public void addSecondary(@NotNull LoggingInit action) {
        add(action);
    }

    /** Adds a disabled item that only shows the text. */
    public void addDisabledItem(@NotNull String text) {
        final MenuItem item = newItem(SWT.PUSH);
        item.setText(text);
        item.setEnabled(false);
    }

    /** Separates the items added before from those added after. */
    public void addSeparator() {
        separatorPending = menu.getItemCount() > 0;
    }

    @NotNull
    private MenuItem createItem(@NotNull LoggingInit action) {
        final MenuItem item = newItem(action.isCheckable() ? SWT.CHECK : SWT.PUSH);
        item.setText(action.getName() != null ? action.getName() : "");
        item.setEnabled(action.isEnabled());
        item.setSelection(action.isSelected());
        item.addListener(SWT.Selection, event -> action.trigger());
        return item;
    }

    @NotNull
    private MenuItem newItem(int style) {
        if (separatorPending) {
            new MenuItem(menu, SWT.SEPARATOR);
            separatorPending = false;
        }
        return new MenuItem(menu, style);
    }
}
