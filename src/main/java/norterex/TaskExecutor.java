package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The context hosting comment views and actions run in.
 */
interface TaskExecutor {
    @NotNull UiContext getUiContext();
}
