package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Checked: user input was rejected; the message is shown to the user.
 */
public class ValidationException extends Exception {
    public ValidationException(@Nullable String message) {
        super(message);
    }
}
