package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: refreshing the repository model failed; it stops the whole scan.
 */
public class RefreshFailure extends RuntimeException {
    public RefreshFailure(@Nullable Throwable cause) {
        super(cause);
    }
}
