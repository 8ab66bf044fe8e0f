/*
 * Wraps the given URL string, unchecked and unchanged, in a new FileRef.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Makes browser links.
 */
final class UrlUtil {
    private UrlUtil() {
    }

    static @NotNull FileRef create(@NotNull String url) {
        return new FileRef(url);
    }
}
