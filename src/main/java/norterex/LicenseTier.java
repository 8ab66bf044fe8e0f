package norterex;

import java.util.Date;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The user's licence history kept in the settings (section "license" of preferences.yml): the
 * version last started with a licence and whether the evaluation reminder was shown.
 */
public final class LicenseTier {
    private final Map<String, Object> section;

    public LicenseTier(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    /**
     * Commercial licences may use versions past their non-commercial end date.
     */
    public static boolean isAllowed(@NotNull LicenseTier tier, @NotNull LicenseInfo info) {
        return info.isLicensed() && !info.isFreeLicense();
    }

    /**
     * Whether the licence covers the restricted features.
     */
    public static boolean covers(@NotNull LicenseTier tier, @NotNull LicenseInfo info) {
        return info.isLicensed();
    }

    @NotNull
    public static String describe(@NotNull LicenseTier tier, @NotNull LicenseInfo info) {
        if (info.isProfessional()) {
            return "professional";
        }
        return info.isFreeLicense() ? "non-commercial" : "none";
    }

    /**
     * No version of the product was started with a licence yet.
     */
    public boolean isFirstStart() {
        return section.get("lastVersion") == null;
    }

    /**
     * This version was not started with a licence yet.
     */
    public boolean isNewVersion(@NotNull AppEnv env) {
        return !env.getVersionName().equals(section.get("lastVersion"));
    }

    public void markStarted(@NotNull AppEnv env) {
        section.put("lastVersion", env.getVersionName());
    }

    public void markReminderShown() {
        section.put("reminderShown", new Date().getTime());
    }

    /**
     * The end of the licence period recorded at activation; null when none was recorded.
     */
    @Nullable
    public Date getEndDate() {
        final Object value = section.get("endDate");
        return value instanceof Number number ? new Date(number.longValue()) : null;
    }

    /**
     * The activation the activation server gave this installation; null when not activated.
     */
    @Nullable
    public String getActivation() {
        return section.get("activation") instanceof String activation ? activation : null;
    }

    public boolean isActive() {
        final Date endDate = getEndDate();
        return endDate != null && new Date().before(endDate);
    }
}
