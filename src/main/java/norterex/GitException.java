package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A Git operation failed (unchecked: the code throws it from methods that don't declare it). The message is the short text shown to the user, the
 * optional details explain it further.
 */
public class GitException extends RuntimeException {
    @Nullable
    private final String details;
    private boolean fatal;

    public GitException(@Nullable String message) {
        this(message, (String) null);
    }

    public GitException(@Nullable String message, @Nullable String details) {
        super(message);
        this.details = details;
    }

    public GitException(@Nullable String message, @Nullable String details, @Nullable Throwable cause) {
        super(message, cause);
        this.details = details;
    }

    public GitException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
        this.details = null;
    }

    public GitException(@Nullable Throwable cause) {
        super(cause);
        this.details = null;
    }

    @Nullable
    public String getDetails() {
        return details;
    }

    /**
     * Marks the failure as one that ends the whole operation; returns this for a throw statement.
     */
    @NotNull
    public GitException markFatal() {
        fatal = true;
        return this;
    }

    public boolean isFatal() {
        return fatal;
    }
}
