package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The UI step a background task ends with: shown on the UI thread over the window of the context.
 */
@FunctionalInterface
public interface UiResult {
    void show(@NotNull UiContext uiContext);
}
