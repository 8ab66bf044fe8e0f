package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.Credentials;
import norterex.HostingProviders;
import norterex.RefStore;
import norterex.RemoteTracking;
import norterex.Toolbar2;
import norterex.ToolRegistry;

/**
 * The model of a repository window's repository as its actions read it: its refs and working
 * tree, its remotes and credentials, the hosting providers, and the window's tool bar and tools.
 * The repository context's {@link RepoModel} is one.
 */
public interface RepositoryModel {
    @NotNull
    RefStore getRefStore();

    @NotNull
    HostingProviders getHostingSettings();

    /** The remotes of the repository, as its config has them now. */
    @NotNull
    RemoteTracking getRemoteConfig();

    @NotNull
    Credentials getCredentials();

    /** The tool bar of the window, which the user can customize. */
    @NotNull
    Toolbar2 getToolbarSettings();

    @NotNull
    ToolRegistry getTools();

    /**
     * The images of the tool bar's actions by action id, null for an action without one; the
     * window's tool bar shows its actions by name, so none has one unless a model says so.
     */
    @NotNull
    default java.util.function.Function<String, org.eclipse.swt.graphics.Image> getToolbarIcons() {
        return id -> null;
    }
}
