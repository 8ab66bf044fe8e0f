/*
 * Forwards repository change notices from the lister to the log window's git engine as paths:
 * changed sets, changed items and opened repositories each go through changed, which passes on
 * only Repository2 instances. create builds the watcher and then registers it with the lister, and
 * dispose removes it, so the two calls must pair.
 */
package norterex;

import java.nio.file.Path;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Tells a log window's git engine when the known repositories open, close or change, so the
 * window refreshes them; dispose stops it.
 */
public final class RepositoryWatcher implements RepositoryListener {
    @NotNull
    private final RepoLister lister;
    @NotNull
    private final GitEngine gitEngine;

    private RepositoryWatcher(@NotNull RepoLister lister, @NotNull GitEngine gitEngine) {
        this.lister = lister;
        this.gitEngine = gitEngine;
    }

    /**
     * The recent list, repository settings and command launcher are those of the window.
     */
    @NotNull
    public static RepositoryWatcher create(@NotNull RepoLister lister, @NotNull RecentRepositories recentRepositories, @NotNull GitEngine gitEngine, @NotNull RepositorySettings settings,
            @NotNull FileOps commandLauncher) {
        // The constructor does not register the watcher; registration happens only here, after the
        // watcher is fully built.
        RepositoryWatcher watcher = new RepositoryWatcher(lister, gitEngine);
        lister.addListener(watcher);
        return watcher;
    }

    public void dispose() {
        lister.removeListener(this);
    }

    @Override
    public void onRepositoriesChanged(@NotNull Set repositories) {
        // The set is raw, so each element comes out as an Object and changed decides which ones
        // carry a path.
        for (Object repository : repositories) {
            changed(repository);
        }
    }

    @Override
    public void onItemChanged(@NotNull RepositoryItem item) {
        changed(item);
    }

    @Override
    public void onRepositoryOpened(@NotNull Repository2 repository, boolean firstTime) {
        changed(repository);
    }

    @Override
    public void onItemAdded(@NotNull RepositoryItem item) {
    }

    @Override
    public void onItemsRemoved(@NotNull Set repositories, @NotNull Set selectedFolders, @NotNull Set otherItems) {
    }

    private void changed(@NotNull Object item) {
        // Only Repository2 items have a path for the engine; items of any other type reach here
        // and are dropped.
        if (item instanceof Repository2) {
            Path path = ((Repository2) item).getPath();
            gitEngine.repositoryChanged(path);
        }
    }
}
