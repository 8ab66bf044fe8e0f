package norterex;

import org.eclipse.swt.graphics.Image;
import org.jetbrains.annotations.Nullable;

/**
 * A loaded header image and the page a click on it opens (null: not clickable).
 */
public final class HeaderImage {
    @Nullable
    public final Image image;
    @Nullable
    public final String url;

    public HeaderImage(@Nullable Image image, @Nullable String url) {
        this.image = image;
        this.url = url;
    }
}
