package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * User-visible texts. The program ships in English only, so a text is returned as given.
 */
public final class Messages {
    private Messages() {
    }

    @NotNull
    public static String get(@NotNull String text) {
        return text;
    }

    @NotNull
    public static String text(@NotNull String text) {
        return get(text);
    }

    @NotNull
    public static String translate(@NotNull String text) {
        return get(text);
    }

    /**
     * The text of a menu item that opens a dialog.
     */
    @NotNull
    public static String ellipsis(@NotNull String text) {
        return get(text) + "...";
    }
}
