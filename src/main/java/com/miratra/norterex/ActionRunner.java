package com.miratra.norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

import norterex.LogFactory;
import norterex.Logger2;
import norterex.MenuActions;
import norterex.MessageQueue;
import norterex.Options;
import norterex.RepoLister;
import norterex.RepoSource;
import norterex.Repository2;
import norterex.RepositoryRef;

/**
 * Acts on repository changes the background services report: a listed repository whose
 * directory is gone is taken off the list (and out of the recent ones) unless a window shows it.
 */
public final class ActionRunner {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.actions");

    private ActionRunner() {
    }

    public static void start(@NotNull MenuActions actions, @NotNull RepoLister lister, @NotNull RepoSource repoSource, @NotNull MessageQueue messageQueue, @NotNull RepositoryRef repositoryRef, @NotNull Options options) {
        repoSource.addListener(root -> {
            if (Files.isDirectory(root)) {
                return;
            }
            for (Repository2 repository : lister.getRepositories()) {
                if (repository.getPath().equals(root) && !lister.getOpenRepositories().contains(repository)) {
                    LOG.info("removing vanished repository " + root);
                    lister.removeRepository(repository);
                    repositoryRef.setFlag("recent:" + root, false);
                }
            }
        });
    }
}
