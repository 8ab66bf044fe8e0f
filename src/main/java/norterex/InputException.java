package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: the input for a read could not be opened.
 */
public class InputException extends RuntimeException {
    public InputException(@Nullable Throwable cause) {
        super(cause);
    }
}
