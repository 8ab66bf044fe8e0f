package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.ActionDialogs;
import norterex.ConfigNode;
import norterex.FileOps;
import norterex.NetworkSettings;
import norterex.PreferenceStore;
import norterex.ServiceLocator;

/**
 * What the actions of a repository window take from the application: the git executable, the
 * preferences of preferences.yml (the view preferences, the network settings and the options the
 * merge, checkout and archive dialogs remember in their sections) and the dialogs that ask the
 * user.
 */
public final class AppEnvironment {
    @NotNull
    private final ServiceLocator services;
    @NotNull
    private final ActionDialogs dialogs;

    public AppEnvironment(@NotNull ServiceLocator services, @NotNull ActionDialogs dialogs) {
        this.services = services;
        this.dialogs = dialogs;
    }

    @NotNull
    public ServiceLocator getServices() {
        return services;
    }

    /** The view preferences (section "views" of preferences.yml). */
    @NotNull
    public PreferenceStore getPreferenceStore() {
        return services.getSecondaryViewContext().getPrefs();
    }

    @NotNull
    public NetworkSettings getNetworkSettings() {
        return services.getSession().getContext().getNetworkSettings();
    }

    @NotNull
    public ActionDialogs getDialogs() {
        return dialogs;
    }

    /** The options of merges (section "merge" of preferences.yml). */
    @NotNull
    public ConfigNode getMergeOptions() {
        return services.getSettings().section("merge");
    }

    /** The options of checkouts (section "checkout" of preferences.yml). */
    @NotNull
    public ConfigNode getCheckoutOptions() {
        return services.getSettings().section("checkout");
    }

    /** The options of archives (section "archive" of preferences.yml). */
    @NotNull
    public ConfigNode getArchiveOptions() {
        return services.getSettings().section("archive");
    }

    /** The git executable that commands run with. */
    @NotNull
    public FileOps getExecutor() {
        return services.getCommandLauncher();
    }
}
