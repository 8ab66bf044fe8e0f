package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.CachedConfigLookup;
import norterex.FilterState;
import norterex.GitEngine;
import norterex.RepositoryValidator;
import norterex.ServiceLocator;

/**
 * The submodule support of a log window. After a submodule command it asks the window, through
 * refreshAll, for a full refresh of all scopes. Its config support reads repository settings
 * over the git executable's config. It is also the file actions the window's Files view takes.
 */
public final class SubmoduleHelper implements FilterState {
    @NotNull
    private final RepositoryValidator configSupport;

    public SubmoduleHelper(@NotNull ServiceLocator context, @NotNull GitEngine gitEngine, @NotNull Runnable refreshAll) {
        configSupport = new CachedConfigLookup(context::getCommandLauncher);
    }

    /**
     * The support the window's avatars and submodule entries use: this helper.
     */
    @NotNull
    public SubmoduleHelper getSubmoduleSupport() {
        return this;
    }

    /**
     * The file actions of the window's Files view: this helper.
     */
    @NotNull
    public SubmoduleHelper getFileActions() {
        return this;
    }

    /**
     * Boolean settings of a repository (its config over the git executable's), cached per key.
     */
    @NotNull
    public RepositoryValidator getConfigSupport() {
        return configSupport;
    }
}
