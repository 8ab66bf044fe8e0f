package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Runs work off the UI thread; what the work must do on the UI thread it hands to
 * {@link ApplicationThread}.
 */
public interface Options {
    void execute(@NotNull Runnable runnable);
}
