package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: a running command was cancelled or aborted.
 */
public class CommandAbortedException extends RuntimeException {
    public CommandAbortedException() {
    }

    public CommandAbortedException(@Nullable Throwable cause) {
        super(cause);
    }
}
