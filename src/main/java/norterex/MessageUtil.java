package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings commit messages into one form.
 */
public final class MessageUtil {
    private MessageUtil() {
    }

    /** Line ends become "\n", trailing white space of each line and blank lines at both ends go. */
    @NotNull
    public static String normalize(@NotNull String message) {
        return message.replace("\r\n", "\n").replace('\r', '\n').replaceAll("[ \t]+\n", "\n").strip();
    }
}
