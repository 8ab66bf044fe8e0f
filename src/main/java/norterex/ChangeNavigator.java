package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A view whose changes (e.g. the changed blocks of a compare view) can be stepped through. A view
 * offers itself to the window's change navigation by setting itself as the data of its control.
 */
interface ChangeNavigator {
    /** Goes to the next (or, with next false, the previous) change; false when there is none. */
    boolean goToChange(boolean next);

    /** Tells the user about the navigation, e.g. that there is no further change. */
    void showMessage(boolean next, @NotNull String message);
}
