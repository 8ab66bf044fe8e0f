package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts on the links of a text: a click, the tooltip, the context menu.
 */
public interface LinkHandler {

    /** Follows the link; item is what the text shows. */
    void openLink(@NotNull String link, @Nullable Object item);

    /** The tooltip of the link, or null for none. */
    @Nullable
    String getLinkTooltip(@NotNull String link);

    /** Adds the context menu entries of the link. */
    void populateLinkMenu(@NotNull String link, @Nullable Object item, @NotNull MenuBuilder menu, @NotNull Control control);
}
