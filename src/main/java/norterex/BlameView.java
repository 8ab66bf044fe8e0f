package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A blame view of one file, as the window manager sees it when it looks for a view to reuse.
 */
public interface BlameView extends AppView {

    @NotNull
    Labelled getFile();

    /** False keeps the view open when its window would otherwise close it automatically. */
    void setAutoClose(boolean autoClose);
}
