package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: a URL or path text could not be parsed; the message is shown to the user.
 */
public class UrlParseException extends RuntimeException {
    public UrlParseException(@Nullable String message) {
        super(message);
    }
}
