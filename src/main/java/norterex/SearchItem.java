/*
 * Adds the Search entry to a menu under the given action key, with a keyboard shortcut and toolbar
 * details.
 */
package norterex;

import org.eclipse.swt.SWT;
import org.jetbrains.annotations.NotNull;

/**
 * The Search item of the Edit menu.
 */
public final class SearchItem {
    private SearchItem() {
    }

    public static void add(@NotNull ActionKey key, @NotNull Menu2 menu, @NotNull ActionRegistrar actions) {
        // SWT.MOD1 is Command on macOS and Ctrl elsewhere, so the shortcut is Ctrl+Shift+F there.
        menu.addItem(key, "Search...", actions)
                .setAccelerator(SWT.MOD1 | SWT.SHIFT, 'F')
                .setToolbarInfo("search", "Search", "Search for commits, files and branches.");
    }
}
