package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: the Git executable is missing, not usable, or failed to run. The static methods
 * create the exception to throw.
 */
public class ExceptionFactory extends RuntimeException {
    private ExceptionFactory(@Nullable String message, @Nullable Throwable cause) {
        super(message, cause);
    }

    @NotNull
    public static ExceptionFactory wrap(@NotNull Throwable cause) {
        return new ExceptionFactory(cause.getMessage(), cause);
    }

    @NotNull
    public static ExceptionFactory missingExecutable(@NotNull String name) {
        return new ExceptionFactory("The " + name + " executable could not be found.", null);
    }

    @NotNull
    public static ExceptionFactory invalidExecutable(@NotNull String name) {
        return new ExceptionFactory("The " + name + " executable is not valid.", null);
    }
}
