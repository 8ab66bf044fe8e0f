package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The buttons of the Changes view's filter toolbar after Reload and Swap Sides: the compare
 * modes and the navigation between changes.
 */
public final class ChangesToolbar {
    private ChangesToolbar() {
    }

    public static void addItems(@NotNull Toolbar2 toolbar) {
        toolbar.addAction(ConfigKeys.SHOW_INDEX_CHANGES);
        toolbar.addAction(ConfigKeys.SHOW_WORKING_TREE_CHANGES);
        toolbar.addSeparator(false);
        toolbar.addAction(ConfigKeys.PREVIOUS_CHANGE);
        toolbar.addAction(ConfigKeys.NEXT_CHANGE);
    }
}
