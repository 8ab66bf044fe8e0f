package norterex;

import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;

/**
 * Fills a view's context menu each time it is about to be shown.
 */
@FunctionalInterface
public interface MenuRequestListener {
    void menuRequested(@NotNull Menu menu);
}
