package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tells the licence status as it is now.
 */
public interface LicenseValidator {
    @NotNull
    LicenseStatus validate();
}
