package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a background refresh hands back to apply on the user-interface thread; parent is the
 * context of the dialogs it may open.
 */
@FunctionalInterface
public interface RefreshResult {
    void apply(@NotNull UiContext parent);
}
