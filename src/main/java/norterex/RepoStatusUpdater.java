package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Keeps the status of the open repositories current: each open repository's work tree is
 * watched by the file monitor while it is open, and a change is reported to the {@link RepoSource}.
 */
public final class RepoStatusUpdater {
    private RepoStatusUpdater() {
    }

    public static void start(@NotNull RepoLister lister, @NotNull Map<String, Object> groups, @NotNull BackgroundFetchSetting backgroundFetch, @NotNull ProgressTracker tracker, @NotNull MessageQueue messageQueue, @NotNull TriggerWatcher watcher, @NotNull RepoSource repoSource, @NotNull RepositoryRef repositoryRef, @NotNull Options options) {
        for (Repository2 repository : lister.getOpenRepositories()) {
            watcher.watch(repository.getPath(), repoSource::changed);
        }
        lister.addListener(new RepositoryListener() {
            @Override
            public void onRepositoriesChanged(@NotNull Set repositories) {
                // a repository no window shows any more is no longer watched
                for (Object repository : repositories) {
                    if (!((Repository2) repository).isOpened()) {
                        watcher.unwatch(((Repository2) repository).getPath());
                    }
                }
            }

            @Override
            public void onItemChanged(@NotNull RepositoryItem item) {
            }

            @Override
            public void onRepositoryOpened(@NotNull Repository2 repository, boolean firstTime) {
                watcher.watch(repository.getPath(), repoSource::changed);
            }

            @Override
            public void onItemAdded(@NotNull RepositoryItem item) {
            }

            @Override
            public void onItemsRemoved(@NotNull Set repositories, @NotNull Set selectedFolders, @NotNull Set otherItems) {
            }
        });
    }
}
