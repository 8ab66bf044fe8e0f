package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records what a log window activates in the recent repositories: the repository, with its
 * remote URL when it has a hosting remote, and its working trees.
 */
final class RecentRepositoryUpdater {
    private RecentRepositoryUpdater() {
    }

    static void addRepository(@NotNull Path path, @Nullable String remoteUrl, @NotNull RecentRepositories recentRepositories) {
        recentRepositories.add(path, remoteUrl);
    }

    static void addWorkingTree(@NotNull WorkingTreeInfo workingTree, @NotNull RecentRepositories recentRepositories) {
        recentRepositories.add(workingTree.getPath());
    }
}
