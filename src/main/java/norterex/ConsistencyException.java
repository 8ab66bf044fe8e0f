package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: the program's own data broke a rule it relies on.
 */
public class ConsistencyException extends RuntimeException {
    public ConsistencyException() {
    }

    public ConsistencyException(@Nullable String message) {
        super(message);
    }

    public ConsistencyException(@Nullable Throwable cause) {
        super(cause);
    }

    public ConsistencyException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }
}
