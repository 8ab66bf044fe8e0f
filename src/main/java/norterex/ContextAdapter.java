package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The command context as a background task of a wizard page sees it: its failures are shown over
 * the command's window.
 */
final class ContextAdapter {
    @NotNull
    private final CommandContext context;

    ContextAdapter(@NotNull CommandContext context) {
        this.context = context;
    }

    void showError(@NotNull GitException error) {
        ApplicationThread.invokeLater(() -> ExceptionHandler.handle(error, false, context.getUiContext()));
    }
}
