package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: an operation on the git-svn metadata of a repository failed.
 */
public class SvnException extends RuntimeException {
    public SvnException(@Nullable String message) {
        super(message);
    }

    public SvnException(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    /**
     * Wraps a failure of an I/O or Git operation, keeping its message.
     */
    @NotNull
    public static SvnException wrap(@NotNull Exception e) {
        return new SvnException(e.getMessage(), e);
    }
}
