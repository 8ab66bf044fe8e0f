package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs the log window's git commands in the view's UI context, and the tasks its panels submit
 * (the results their loaders hand over) one after another on the UI thread.
 */
public class CommandFilter extends TaskRunner implements CommandHandler {
    @Nullable
    private final LogView view;
    @NotNull
    private final UiContext uiContext;

    public CommandFilter(@NotNull LogView view, @NotNull UiContext uiContext) {
        this.view = view;
        this.uiContext = uiContext;
    }

    /**
     * Runs the commands of a window other than a log window in its UI context.
     */
    public CommandFilter(@NotNull UiContext uiContext) {
        this.view = null;
        this.uiContext = uiContext;
    }

    @Override
    public void submit(int priority, @NotNull Task task) {
        ApplicationThread.runLater(task::run, view);
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }
}
