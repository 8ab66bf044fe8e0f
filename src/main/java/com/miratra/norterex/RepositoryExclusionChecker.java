package com.miratra.norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.ExclusionChecker;
import norterex.IgnoreMatcher;
import norterex.RepoPath;

/**
 * Excludes the directories of a working tree that its ignore rules ignore. Without a working tree
 * or rules nothing is excluded; a directory outside the working tree, or its root, never is.
 */
class RepositoryExclusionChecker implements ExclusionChecker {
    final FileMonitorExclusions owner;
    private final Path workingTree;
    private final IgnoreMatcher excludes;

    RepositoryExclusionChecker(@NotNull FileMonitorExclusions owner, @Nullable Path workingTree, @Nullable IgnoreMatcher excludes) {
        this.owner = owner;
        this.workingTree = workingTree;
        this.excludes = excludes;
    }

    @Override
    public boolean isExcluded(@NotNull Path directory) {
        if (workingTree == null || excludes == null || !directory.startsWith(workingTree)) {
            return false;
        }
        final RepoPath path = RepoPath.of(workingTree.relativize(directory).toString().replace('\\', '/'));
        try {
            return excludes.matches(path, true);
        } catch (IOException e) {
            FileMonitorExclusions.log.warn(e.getMessage());
            return false;
        }
    }
}
