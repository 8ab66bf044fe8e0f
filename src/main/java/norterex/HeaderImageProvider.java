package norterex;

import java.util.function.Consumer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Gives the image shown beside a commit's header line (e.g. the author's picture) and the page a
 * click on it opens.
 */
public interface HeaderImageProvider {
    /**
     * Shown until a header's image has loaded; null for none.
     */
    @Nullable
    Image getDefaultImage();

    /**
     * A loader for the image of the given control: each loaded {@link HeaderImage} goes to the
     * callback on the UI thread.
     */
    @NotNull
    HeaderImageLoader createLoader(@NotNull Control control, @NotNull Consumer<Object> callback);
}
