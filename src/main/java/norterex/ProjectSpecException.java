package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: a project specification has an unknown type or invalid parameters.
 */
public class ProjectSpecException extends RuntimeException {
    public ProjectSpecException(@Nullable String message) {
        super(message);
    }
}
