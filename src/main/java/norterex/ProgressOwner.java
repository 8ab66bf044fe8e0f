package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A view that shows that work it started is running, e.g. with a busy indicator.
 */
interface ProgressOwner {
    void begin(@NotNull String name);

    void done();
}
