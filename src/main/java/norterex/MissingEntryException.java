package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: an entry that must be present (or not yet processed) is missing.
 */
public class MissingEntryException extends RuntimeException {
    public MissingEntryException(@Nullable String message) {
        super(message);
    }

    public MissingEntryException(@Nullable String message, @Nullable Object entry) {
        super(message + ": " + entry);
    }
}
