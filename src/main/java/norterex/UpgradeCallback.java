package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * What an in-app upgrade asks the running program: whether it may upgrade, whether the licence
 * covers a version released on a date, and to carry out the upgrade into a directory.
 */
public interface UpgradeCallback {
    boolean canUpgrade();

    boolean isValidAt(@NotNull String name, @NotNull Date releaseDate);

    boolean upgrade(@NotNull String actionTitle, @NotNull String dirName, int mode, @NotNull LicenseManager licenseManager);
}
