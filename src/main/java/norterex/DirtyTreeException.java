package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The working tree or the index has changes that an operation does not allow.
 */
public class DirtyTreeException extends GitException {
    public DirtyTreeException(@Nullable String message) {
        super(message);
    }
}
