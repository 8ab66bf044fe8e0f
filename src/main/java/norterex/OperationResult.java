package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a finished job still has to show the user, e.g. a conflict dialog; it runs on the UI
 * thread with the window as parent.
 */
@FunctionalInterface
public interface OperationResult {
    void show(@NotNull Object parent);
}
