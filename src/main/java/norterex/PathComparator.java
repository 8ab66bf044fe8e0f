package norterex;

import java.text.Normalizer;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Compares path texts the way case-insensitive file systems do.
 */
final class PathComparator {
    private PathComparator() {
    }

    /** The path in composed Unicode form and lower case, '/'-separated. */
    @NotNull
    static String normalize(@NotNull String path) {
        return Normalizer.normalize(path.replace('\\', '/'), Normalizer.Form.NFC).toLowerCase(Locale.ROOT);
    }
}
