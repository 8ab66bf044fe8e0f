package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A history view of one file at a ref, as the window manager sees it when it looks for a view to
 * reuse.
 */
public interface FileHistoryView extends AppView {
    @NotNull
    Labelled getFile();

    /** The ref whose history is shown, compared with the requested file's ref. */
    @NotNull
    Object getRef();

    /** False keeps the view open when its window would otherwise close it automatically. */
    void setAutoClose(boolean autoClose);
}
