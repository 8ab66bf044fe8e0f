package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What the model of one list item is built from: the view data shared by all items, whether the
 * item is a special one, and the UI context of the window.
 */
public final class ItemModelOptions {
    @NotNull
    private final ViewData viewData;
    private final boolean special;
    @NotNull
    private final UiContext uiContext;

    public ItemModelOptions(@NotNull ViewData viewData, boolean special, @NotNull UiContext uiContext) {
        this.viewData = viewData;
        this.special = special;
        this.uiContext = uiContext;
    }
}
