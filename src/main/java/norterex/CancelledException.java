package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: the user or a time limit cancelled a computation.
 */
public class CancelledException extends RuntimeException {
    public CancelledException() {
    }
}
