package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checked: a background update was cancelled or failed.
 */
public class UpdateException extends Exception {
    public UpdateException() {
    }

    public UpdateException(@Nullable Throwable cause) {
        super(cause);
    }

    /**
     * Throws if the token reports that the update was cancelled.
     */
    public static void checkCancelled(@NotNull CommitFilter cancelToken) throws UpdateException {
        if (cancelToken.isCancelled()) {
            throw new UpdateException();
        }
    }
}
