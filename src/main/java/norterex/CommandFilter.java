package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs the log window's git commands in the view's UI context.
 */
public class CommandFilter implements CommandHandler {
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
