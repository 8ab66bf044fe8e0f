package norterex;

import java.util.Date;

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

    /**
     * Whether the licence covers a version released on that date: a licence without end date
     * covers every version, else only those released up to its end.
     */
    static boolean isValid(@NotNull LicenseInfo license, @NotNull Date releaseDate) {
        return license.isLicensed() && (license.getEndDate() == null || !releaseDate.after(license.getEndDate()));
    }
}
