package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Receives the progress of a running task: a text and a value out of a maximum. The constants
 * show nothing themselves; a task runner that gets one tells by identity how to show the task:
 * {@link #DEFAULT} with its usual progress display, {@link #HIDDEN} in the background without a
 * display, {@link #NONE} not at all.
 */
public interface ProgressDialog {
    ProgressDialog DEFAULT = new NullProgressListener();
    ProgressDialog NONE = new NullProgressListener();
    ProgressDialog HIDDEN = new NullProgressListener();

    void setText(@Nullable String text);

    void update(long value, long maxValue);

    default void setProgress(long value, long maxValue) {
        update(value, maxValue);
    }

    default void updateProgress(long value, long maxValue) {
        update(value, maxValue);
    }
}
