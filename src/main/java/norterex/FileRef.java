package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A web page to open in the browser.
 */
public final class FileRef {
    private final @NotNull String url;

    public FileRef(@NotNull String url) {
        this.url = url;
    }

    public @NotNull String getUrl() {
        return url;
    }

    @Override
    public String toString() {
        return url;
    }
}
