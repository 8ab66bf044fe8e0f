/*
 * Adds the Changes view's two text options, changes only or whole file, as menu items bound to
 * their config keys.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Text options of the Changes view.
 */
public final class ChangesMenuItems {
    private ChangesMenuItems() {
    }

    public static void addTextOptions(@NotNull Menu2 menu, @NotNull ActionRegistrar actions) {
        menu.addItem(ConfigKeys.COMPACT_CHANGES, "Show Changes Only", actions);
        menu.addItem(ConfigKeys.EXPAND_CHANGES, "Show Whole File", actions);
    }
}
