package com.miratra.norterex;

import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.StartupPolicy;
import norterex.ApplicationThread;
import norterex.BackgroundFetchSetting;
import norterex.BackgroundServices;
import norterex.Defaults;
import norterex.GitSettings;
import norterex.HgSettings;
import norterex.LicenseSource;
import norterex.LicenseTier;
import norterex.NetworkSettings;
import norterex.ProxySettings;
import norterex.ThemeManager;
import norterex.UiSettings;
import norterex.UpdatePolicy;

/**
 * The settings of preferences.yml by topic, each topic a section (map) of the file; changes go to
 * the file with the next write of the {@link StartupSession}.
 */
public final class AppContext {
    /**
     * Bug and crash reports are sent unless the property reporting.enabled is false.
     */
    public static final boolean reportingEnabled = Defaults.getBoolean("reporting.enabled", true);

    private final Path settingsDir;
    private final Map<String, Object> preferences;
    private final LicenseSource licenseSource;
    private Boolean settingsImported;
    private boolean updateCheckDone;

    AppContext(@NotNull Path settingsDir, @NotNull Map<String, Object> preferences, @Nullable LicenseSource licenseSource) {
        this.settingsDir = settingsDir;
        this.preferences = preferences;
        this.licenseSource = licenseSource;
        final Object imported = preferences.get("settingsImported");
        this.settingsImported = imported instanceof Boolean value ? value : null;
    }

    /**
     * The number of repositories in the repository list of the settings (repositories.yml).
     */
    public static int countRepositories(@NotNull AppContext context) {
        final Object repositories = StartupSession.read(context.settingsDir.resolve("repositories.yml"), new java.util.HashSet<>()).get("repositories");
        return repositories instanceof List<?> list ? list.size() : 0;
    }

    @NotNull
    public Path getSettingsDir() {
        return settingsDir;
    }

    @NotNull
    public LicenseTier getLicenseTier() {
        return new LicenseTier(section("license"));
    }

    @NotNull
    public NetworkSettings getNetworkSettings() {
        return new NetworkSettings(section("network"));
    }

    @NotNull
    public ProxySettings getProxySettings() {
        return new ProxySettings(section("proxy"));
    }

    /**
     * Null until a start decided whether older settings were imported.
     */
    @Nullable
    public Boolean getSettingsImported() {
        return settingsImported;
    }

    public void setSettingsImported(boolean settingsImported) {
        this.settingsImported = settingsImported;
        preferences.put("settingsImported", settingsImported);
    }

    /**
     * The user asked for an update check at the next start (preferences "update.checkRequested").
     */
    public boolean isUpdateCheckRequested() {
        return Boolean.TRUE.equals(section("update").get("checkRequested"));
    }

    public void setUpdateCheckDone(boolean updateCheckDone) {
        this.updateCheckDone = updateCheckDone;
        if (updateCheckDone) {
            section("update").remove("checkRequested");
        }
    }

    @NotNull
    public GitSettings getGitSettings() {
        return new GitSettings(section("git"));
    }

    @NotNull
    public HgSettings getHgSettings() {
        return new HgSettings(section("hg"));
    }

    @NotNull
    public UiSettings getUiSettings() {
        return new UiSettings(section("ui"));
    }

    /**
     * Applies the theme the ui section names; own theme files are read from the settings directory.
     */
    @NotNull
    public ThemeManager getThemeManager() {
        return new ThemeManager(settingsDir, getUiSettings());
    }

    @NotNull
    public UpdatePolicy getUpdatePolicy() {
        return new UpdatePolicy(section("update"));
    }

    @NotNull
    public BackgroundFetchSetting getBackgroundFetch() {
        return new BackgroundFetchSetting(section("fetch"));
    }

    @NotNull
    public BackgroundServices getBackgroundServices() {
        return new BackgroundServices(section("memory"));
    }

    /**
     * What a new window opens at start (section "startup").
     */
    @NotNull
    public StartupPolicy getRepoPolicy() {
        return new StartupPolicy(section("startup"));
    }

    /**
     * True when the saved passwords are protected by a master password (section "passwords").
     */
    public boolean isMasterPasswordSet() {
        return Boolean.TRUE.equals(section("passwords").get("masterPasswordSet"));
    }

    /**
     * Whether passwords may be stored unprotected: null until checked, false once the store was
     * found protected or the user was warned.
     */
    @Nullable
    public Boolean getPasswordStored() {
        final Object value = section("passwords").get("passwordStored");
        return value instanceof Boolean stored ? stored : null;
    }

    public void setPasswordStored(boolean passwordStored) {
        section("passwords").put("passwordStored", passwordStored);
    }

    @SuppressWarnings("unchecked")

    /** The blame options (section "blame"). */
    @NotNull
    public Map<String, Object> getBlameSettings() {
        return section("blame");
    }

    /** Runs work on the UI thread, after the events already queued. */
    @NotNull
    public java.util.concurrent.Executor getExecutor() {
        return ApplicationThread::asyncExec;
    }
    @NotNull
    private Map<String, Object> section(@NotNull String name) {
        return (Map<String, Object>) preferences.computeIfAbsent(name, key -> new LinkedHashMap<String, Object>());
    }
}
