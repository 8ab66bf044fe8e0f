package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows what a log load is doing right now, e.g. in the log window's status line.
 */
public interface ProgressReporter {

    /**
     * @param source the object doing the work, e.g. the {@link LogGraphCache} loading
     */
    void setText(@NotNull Object source, @NotNull String text);
}
