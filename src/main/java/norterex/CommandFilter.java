package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the log window's git commands in the view's UI context, and the tasks its panels submit
 * one after another in the background.
 */
public class CommandFilter extends TaskRunner implements CommandHandler {
    @NotNull
    private final LogView view;
    @NotNull
    private final UiContext uiContext;

    public CommandFilter(@NotNull LogView view, @NotNull UiContext uiContext) {
        this.view = view;
        this.uiContext = uiContext;
    }

    @NotNull
    public UiContext getUiContext() {
        return uiContext;
    }
}
