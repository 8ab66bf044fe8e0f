package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log window's tree model factory, with the window's session state.
 */
final class LogTreeModelFactory implements TreeModelFactory {
    private final LogView view;
    private final SessionState sessionState;

    LogTreeModelFactory(@NotNull LogView view, @NotNull SessionState sessionState) {
        this.view = view;
        this.sessionState = sessionState;
    }
}
