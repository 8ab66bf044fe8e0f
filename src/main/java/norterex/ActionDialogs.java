package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The questions a repository window's actions ask the user: a confirmation, a line of text, a
 * file, one of several choices, and the messages they show. {@link SwtActionDialogs} asks them
 * with SWT dialogs over the window of the UI context.
 */
public interface ActionDialogs {

    boolean confirm(@NotNull String title, @NotNull String message, @NotNull String okLabel, @NotNull UiContext uiContext);

    /**
     * The text the user entered, null when cancelled.
     */
    @Nullable
    String askText(@NotNull String title, @NotNull String message, @NotNull String initial, @NotNull UiContext uiContext);

    /**
     * The file chosen to open (or, with save, to write), null when cancelled.
     */
    @Nullable
    Path askFile(@NotNull String title, boolean save, @NotNull UiContext uiContext);

    /**
     * The index of the chosen option, -1 when cancelled; preselected is chosen at first.
     */
    int choose(@NotNull String title, @NotNull String message, @NotNull List<String> options, int preselected, @NotNull UiContext uiContext);

    void showMessage(@NotNull String title, @NotNull String message, @NotNull UiContext uiContext);

    void showError(@NotNull String title, @NotNull String message, @NotNull UiContext uiContext);
}
