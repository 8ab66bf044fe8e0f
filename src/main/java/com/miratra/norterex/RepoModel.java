package com.miratra.norterex;

import org.jetbrains.annotations.NotNull;

import norterex.CacheStore;
import norterex.ConfigFiles;
import norterex.ConfigNode;
import norterex.ConfigSource;
import norterex.EventLog;
import norterex.OpenRepoState;
import norterex.RepoHandle;
import norterex.RepoLister;
import norterex.SelectionContext;
import norterex.SettingsRegistry;
import norterex.ToolRegistry;
import norterex.WorkspaceRoots;

/**
 * The model of one open repository that a repository context delegates to: its state, roots,
 * settings, services and logs.
 */
public interface RepoModel extends RepositoryModel {
    @NotNull
    OpenRepoState getRepoState();

    @NotNull
    WorkspaceRoots getWorkspaceRoots();

    @NotNull
    SelectionContext getSelectionContext();

    /** The repository's services; also its view context. */
    @NotNull
    RepoHandle getRepoServices();

    @NotNull
    ToolRegistry getToolRegistry();

    @NotNull
    SettingsRegistry getSettingsRegistry();

    @NotNull
    ConfigFiles getConfigFiles();

    @NotNull
    RepoLister getRepoLister();

    @NotNull
    EventLog getEventLog();

    @NotNull
    CacheStore getCacheStore();

    @NotNull
    ConfigSource getConfigSource();

    ConfigNode getSettingsStore();
}
