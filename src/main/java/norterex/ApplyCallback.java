package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where an applier's apply runs, e.g. the window's background task queue.
 */
interface ApplyCallback {

    void run(@NotNull Runnable apply);
}
