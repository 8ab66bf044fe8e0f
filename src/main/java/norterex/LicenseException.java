package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: a licence could not be read or is not valid.
 */
public class LicenseException extends RuntimeException {
    public LicenseException(@Nullable String message) {
        super(message);
    }
}
