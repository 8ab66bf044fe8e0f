package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Items the View and Window menus share with the views: expanding and collapsing the trees, and
 * moving between views; and the shortcut of closing the window.
 */
public final class ViewMenuSupport {
    public static final int CLOSE_MODIFIERS = SWT.MOD1;
    public static final int CLOSE_KEY = 'W';

    private ViewMenuSupport() {
    }

    public static void addViewItems(@NotNull Menu2 menu, @NotNull ActionRegistrar actions) {
        menu.addSeparator();
        menu.addItem(ConfigKeys.EXPAND_ALL, "Expand All", actions);
        menu.addItem(ConfigKeys.COLLAPSE_ALL, "Collapse All", actions);
    }

    public static void addWindowItems(@NotNull Menu2 menu, @NotNull ActionRegistrar actions) {
        menu.addItem(ConfigKeys.CYCLE_VIEWS, "Next View", actions)
                .setAccelerator(SWT.MOD1, SWT.F7);
    }
}
