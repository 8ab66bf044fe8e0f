package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings a tab of a window to the front, by its pane's id or by its index.
 */
interface TabSwitcher {
    void selectTab(@NotNull String id);

    void selectTab(int index);
}
