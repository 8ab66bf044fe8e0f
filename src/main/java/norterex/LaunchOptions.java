package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * How a view is launched: the UI context of the window that asked for it, over which questions
 * are shown.
 */
public interface LaunchOptions {
    @NotNull
    UiContext getUiContext();
}
