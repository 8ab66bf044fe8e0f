/*
 * Ties an exit handler to one log window by keeping that window's view and service locator, both
 * set once when it is built.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The log window's exit handler.
 */
final class LogExitHandler implements ExitHandler {
    private final LogView view;
    private final ServiceLocator context;

    LogExitHandler(@NotNull LogView view, @NotNull ServiceLocator context) {
        this.view = view;
        this.context = context;
    }
}
