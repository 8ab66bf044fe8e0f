package norterex;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A popup menu that is filled again each time it opens: the subclass adds its entries, resolved
 * through the host's actions, and may list the configured tools.
 */
abstract class MenuBase {
    private final ActionRegistrar host;
    private final ToolRegistry tools;

    protected MenuBase(@NotNull ActionRegistrar host, @NotNull ToolRegistry tools) {
        this.host = host;
        this.tools = tools;
    }

    protected abstract void fillMenu(@NotNull MenuBuilder menu, @Nullable Point location);

    /** The action for a tool entry; null leaves the tool out. */
    @Nullable
    protected abstract LoggingInit createAction(@NotNull Tool tool);

    /**
     * Replaces the menu's items by the entries of fillMenu; location is where the menu was asked
     * for, null from the keyboard.
     */
    public void configureMenu(@NotNull Menu menu, @Nullable Point location) {
        for (MenuItem item : menu.getItems()) {
            item.dispose();
        }
        fillMenu(new MenuBuilder(menu, host), location);
    }

    /** Adds an entry for each configured tool that createAction makes an action for. */
    protected void addToolItems(@NotNull MenuBuilder menu) {
        for (Object tool : tools.getTools()) {
            final LoggingInit action = createAction((Tool) tool);
            if (action != null) {
                menu.addItem(action);
            }
        }
    }
}
