package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: scanning a repository's working tree or index failed.
 */
public class ScanException extends RuntimeException {
    public ScanException(@Nullable String message) {
        super(message);
    }

    public ScanException(@Nullable Throwable cause) {
        super(cause);
    }
}
