package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Orders file names so that names differing only in case sort together and compare equal, as on
 * case-insensitive file systems.
 */
final class PathNames {
    private PathNames() {
    }

    static int compareNames(@NotNull String first, @NotNull String second) {
        return first.toLowerCase(Locale.ROOT).compareTo(second.toLowerCase(Locale.ROOT));
    }
}
