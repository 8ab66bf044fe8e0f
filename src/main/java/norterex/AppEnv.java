package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The product's build: version, build number and date, and the end dates of this version, read
 * from the resource norterex/version.properties. A date left empty there means "none".
 */
public final class AppEnv {
    private static final String RESOURCE = "/norterex/version.properties";
    private static final AppEnv INSTANCE = new AppEnv(load());

    private final Properties properties;

    AppEnv(@NotNull Properties properties) {
        this.properties = properties;
    }

    @NotNull
    public static AppEnv getInstance() {
        return INSTANCE;
    }

    @NotNull
    public static AppEnv getSettings() {
        return INSTANCE;
    }

    @NotNull
    public String getProductId() {
        return properties.getProperty("productId", "norterex");
    }

    /**
     * The full version, e.g. "1.0.2".
     */
    @NotNull
    public String getVersion() {
        return properties.getProperty("version", "0");
    }

    /**
     * The version the settings directory is named by: major.minor of {@link #getVersion()}.
     */
    @NotNull
    public String getVersionName() {
        final String[] parts = getVersion().split("\\.");
        return parts.length > 1 ? parts[0] + "." + parts[1] : parts[0];
    }

    public int getBuild() {
        return Integer.parseInt(properties.getProperty("build", "0").trim());
    }

    @NotNull
    public Date getBuildDate() {
        final Date date = getDate("buildDate");
        return date != null ? date : new Date(0);
    }

    /**
     * Debug environment: the system property norterex.debug.
     */
    public boolean isDebug() {
        return Defaults.getSystemBoolean(Defaults.toSystemKey("debug"), false);
    }

    /**
     * The day this version stops working for non-commercial use (hard) or starts asking for an
     * update (soft); null when it has none.
     */
    @Nullable
    public Date getEndDate(boolean hard) {
        return getDate(hard ? "expiry.hard" : "expiry.soft");
    }

    public boolean isExpired(boolean hard) {
        final Date endDate = getEndDate(hard);
        return endDate != null && !new Date().before(endDate);
    }

    /**
     * Null unless this is a beta build past its end; then true while it may still be used after a
     * warning (before beta.expiry.hard), false after.
     */
    @Nullable
    public Boolean getBetaExpired() {
        final Date soft = getDate("beta.expiry.soft");
        if (soft == null || new Date().before(soft)) {
            return null;
        }
        final Date hard = getDate("beta.expiry.hard");
        return hard == null || new Date().before(hard);
    }

    @NotNull
    public String getDownloadUrl() {
        return properties.getProperty("downloadUrl", "");
    }

    @Nullable
    private Date getDate(@NotNull String key) {
        final String value = properties.getProperty(key, "").trim();
        if (value.isEmpty()) {
            return null;
        }
        try {
            return new SimpleDateFormat("yyyy-MM-dd").parse(value);
        } catch (ParseException e) {
            throw new IllegalStateException("bad date for " + key + " in " + RESOURCE + ": " + value, e);
        }
    }

    @NotNull
    private static Properties load() {
        final Properties properties = new Properties();
        try (InputStream in = AppEnv.class.getResourceAsStream(RESOURCE)) {
            if (in != null) {
                properties.load(in);
            }
        } catch (IOException e) {
            throw new IllegalStateException("cannot read " + RESOURCE, e);
        }
        return properties;
    }
}
