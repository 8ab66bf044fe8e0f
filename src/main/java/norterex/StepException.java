package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: one step of a multi-step Git operation (e.g. a revert) failed.
 */
public class StepException extends RuntimeException {
    public StepException(@Nullable String message) {
        super(message);
    }
}
