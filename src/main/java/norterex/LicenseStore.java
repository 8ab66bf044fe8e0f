package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where the licence is kept; implemented by {@link LicenseSource}.
 */
public interface LicenseStore {
    /**
     * With reload set, the stored licence is read again first.
     */
    @NotNull
    LicenseStatus getStatus(@Nullable LicenseTier tier, boolean reload);

    /**
     * The stored licence as written, or null when none is stored.
     */
    @Nullable
    byte[] getLicenseData();
}
