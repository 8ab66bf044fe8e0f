package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a repository window gives its action registry: the window and its UI context, the client
 * factory that merges run with, and the actions that save, reset and inspect its layout.
 */
public interface WindowState {
    @NotNull
    UiContext getUiContext();

    @NotNull
    AppFrame getFrame();

    @NotNull
    ClientFactory getMergeModel();

    @NotNull
    LoggingInit createSaveLayoutAction();

    @NotNull
    LoggingInit createResetLayoutAction();

    @NotNull
    LoggingInit createInspectLayoutAction();
}
