package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the context menus of a window's tables.
 */
public final class ContextMenuBuilder {
    private final UiContext uiContext;

    public ContextMenuBuilder(@NotNull UiContext uiContext) {
        this.uiContext = uiContext;
    }
}
