package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows the errors of the log window's providers in the log window, on the UI thread.
 */
final class LogErrorHandler implements ErrorHandler {
    private final LogView view;
    private final ServiceLocator context;

    LogErrorHandler(@NotNull LogView view, @NotNull ServiceLocator context) {
        this.view = view;
        this.context = context;
    }

    @Override
    public void handle(@NotNull Throwable error) {
        UiThread.asyncExec(() -> ExceptionHandler.handle(error, false, view.getUiContext()), view);
    }
}
