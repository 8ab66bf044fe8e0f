package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A scan was stopped because its command was aborted.
 */
public class ScanAbortedException extends ScanException {
    public ScanAbortedException(@Nullable Throwable cause) {
        super(cause);
    }
}
