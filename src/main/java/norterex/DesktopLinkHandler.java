package norterex;

import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Opens the web links of a text in the desktop's browser; the tooltip is the address.
 */
public final class DesktopLinkHandler implements LinkHandler {
    public static final DesktopLinkHandler INSTANCE = new DesktopLinkHandler();

    private DesktopLinkHandler() {
    }

    @Override
    public void openLink(@NotNull String link, @Nullable Object item) {
        DesktopIntegration.openUrl(link);
    }

    @Nullable
    @Override
    public String getLinkTooltip(@NotNull String link) {
        return link;
    }

    /** A web link has no menu entries of its own. */
    @Override
    public void populateLinkMenu(@NotNull String link, @Nullable Object item, @NotNull MenuBuilder menu, @NotNull Control control) {
    }
}
