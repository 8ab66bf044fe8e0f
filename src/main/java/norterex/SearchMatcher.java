package norterex;

import java.util.Locale;

import org.jetbrains.annotations.NotNull;

/**
 * Decides whether a row's text matches the searched text: case-insensitive containment.
 */
public final class SearchMatcher {
    public boolean matches(@NotNull String rowText, @NotNull String searched) {
        return rowText.toLowerCase(Locale.ROOT).contains(searched.toLowerCase(Locale.ROOT));
    }
}
