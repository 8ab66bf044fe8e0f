/*
 * Adds the comparison's menu items to a menu, each tied to its config key through the given action
 * registrar, in groups that callers add one by one.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * Items of the file comparison: how changes are shown, whitespace, and moving between changes.
 */
public final class DiffViewItems {
    /**
     * Holds only static helpers, so no instance is made.
     */
    private DiffViewItems() {
    }

    public static void addViewModeItems(@NotNull Menu2 menu, @NotNull ActionRegistrar actions) {
        menu.addItem(ConfigKeys.SHOW_FILE_CHANGES, "Show Changes of File", actions);
    }

    public static void addWhitespaceItems(@NotNull Menu2 menu, @NotNull ActionRegistrar actions) {
        menu.addItem(ConfigKeys.TOGGLE_WHITESPACE, "Ignore Whitespace", actions);
    }

    public static void addNavigationItems(@NotNull Menu2 menu, @NotNull ActionRegistrar actions) {
        // SWT.MOD1 is Ctrl on most platforms and Command on macOS, so each move between changes is
        // that modifier plus Home, Up, Down or End.
        menu.addItem(ConfigKeys.FIRST_CHANGE, "First Change", actions)
                .setAccelerator(SWT.MOD1, SWT.HOME);
        menu.addItem(ConfigKeys.PREVIOUS_CHANGE, "Previous Change", actions)
                .setAccelerator(SWT.MOD1, SWT.ARROW_UP);
        menu.addItem(ConfigKeys.NEXT_CHANGE, "Next Change", actions)
                .setAccelerator(SWT.MOD1, SWT.ARROW_DOWN);
        menu.addItem(ConfigKeys.LAST_CHANGE, "Last Change", actions)
                .setAccelerator(SWT.MOD1, SWT.END);
    }
}
