package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A top-level view of the window host: a repository window, a log window, a file history or a
 * blame view.
 */
public interface AppView {

    /** Creates and shows the view. */
    void open();

    /** Brings the open view to front. */
    void show();

    @NotNull
    UiContext getUiContext();
}
