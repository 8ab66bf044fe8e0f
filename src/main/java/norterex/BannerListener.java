package norterex;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.jetbrains.annotations.NotNull;

/**
 * Paints the line between the repository state banner's row and the content below it, while a
 * state is shown.
 */
final class BannerListener implements Listener {
    @NotNull
    private final RepositoryStateBanner banner;

    BannerListener(@NotNull RepositoryStateBanner banner) {
        this.banner = banner;
    }

    @Override
    public void handleEvent(Event event) {
        if (event.type != SWT.Paint || banner.state == null) {
            return;
        }
        final Rectangle content = banner.layoutHolder.getRoot().getBounds();
        event.gc.setForeground(BannerLayout.getBackground(banner.container));
        event.gc.drawLine(0, content.y - 1, banner.container.getSize().x, content.y - 1);
    }
}
