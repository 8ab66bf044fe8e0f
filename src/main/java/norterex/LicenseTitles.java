package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The licence part of a window title: "Unlicensed" while the licence needs setup, the kind of an
 * evaluation or non-commercial licence, nothing for a professional one.
 */
final class LicenseTitles {
    private LicenseTitles() {
    }

    static void append(@NotNull LicenseManager licenseManager, @NotNull LicenseSource registration, @NotNull StringBuilder builder) {
        if (licenseManager.getStatus().requiresSetup()) {
            builder.append(" - Unlicensed");
            return;
        }
        final LicenseInfo info = registration.getLicenseInfo();
        if (info.isEvaluation()) {
            builder.append(" - Evaluation");
        } else if (info.isFreeLicense()) {
            builder.append(" - Non-commercial use only");
        }
    }
}
