package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Widget;
import org.jetbrains.annotations.NotNull;

/**
 * Buttons and menu items that show an action: its text, tooltip, enabled and check state, kept up
 * to date while the widget lives, and trigger it when pressed.
 */
public final class Buttons {
    private Buttons() {
    }

    /**
     * A push button, or a check box for a checkable action.
     */
    @NotNull
    public static Button create(@NotNull LoggingInit action, @NotNull Composite parent) {
        final Button button = new Button(parent, action.isCheckable() ? SWT.CHECK : SWT.PUSH);
        final Runnable update = () -> {
            button.setText(action.getName() != null ? action.getName() : "");
            button.setToolTipText(action.getToolTipText());
            if (action.getImage() != null) {
                button.setImage(action.getImage());
            }
            button.setEnabled(action.isEnabled());
            button.setSelection(action.isSelected());
        };
        update.run();
        button.addListener(SWT.Selection, event -> action.trigger());
        follow(action, button, update);
        return button;
    }

    @NotNull
    public static Button createButton(@NotNull LoggingInit action, @NotNull Composite parent) {
        return create(action, parent);
    }

    /**
     * A menu item at the index of the menu.
     */
    @NotNull
    public static MenuItem addMenuItem(@NotNull LoggingInit action, @NotNull Menu menu, int index) {
        final MenuItem item = new MenuItem(menu, action.isCheckable() ? SWT.CHECK : SWT.PUSH, index);
        final Runnable update = () -> {
            item.setText(action.getName() != null ? action.getName() : "");
            item.setEnabled(action.isEnabled());
            item.setSelection(action.isSelected());
        };
        update.run();
        item.addListener(SWT.Selection, event -> action.trigger());
        follow(action, item, update);
        return item;
    }

    private static void follow(@NotNull LoggingInit action, @NotNull Widget widget, @NotNull Runnable update) {
        action.addPropertyListener(property -> {
            if (!widget.isDisposed()) {
                widget.getDisplay().asyncExec(() -> {
                    if (!widget.isDisposed()) {
                        update.run();
                    }
                });
            }
        });
    }
}
