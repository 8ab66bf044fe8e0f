package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A Git-Flow operation cannot go on; the details tell the user how to proceed.
 */
public class FlowException extends GitException {
    public FlowException(@Nullable String message, @Nullable String details) {
        super(message, details);
    }
}
