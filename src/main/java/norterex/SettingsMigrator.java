package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Takes the licence file over from an older settings folder; implemented by {@link LicenseSource}.
 */
public interface SettingsMigrator {
    /**
     * How licence dates are shown; use only on one thread at a time.
     */
    SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMMM d, yyyy");

    void setSettingsDir(@NotNull Path settingsDir);

    boolean isLicenseFile(@NotNull Path file);

    void importLicense(@NotNull Path file) throws IOException, LicenseException;
}
