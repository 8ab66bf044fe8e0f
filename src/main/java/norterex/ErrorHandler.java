package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Shows an error of a background job to the user.
 */
public interface ErrorHandler {
    void handle(@NotNull Throwable error);
}
