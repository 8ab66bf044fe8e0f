/*
 * Registers one listener on the lister that mirrors repository events into flags on the repository
 * reference. Opening a repository sets the flag keyed "recent:" plus its path, such as
 * recent:/home/u/repo. Removing repositories clears that flag for each of them, and the other
 * events do nothing.
 */
package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Marks each repository the user opens as recently used ("recent:" + its path) in the app's
 * repository reference, which the recent-repository menus read.
 */
public final class RecentRepoUpdater {
    private RecentRepoUpdater() {
    }

    public static void start(@NotNull RepoLister lister, @NotNull RepositoryRef repositoryRef) {
        lister.addListener(new RepositoryListener() {
            @Override
            public void onRepositoriesChanged(@NotNull Set repositories) {
            }

            @Override
            public void onItemChanged(@NotNull RepositoryItem item) {
            }

            @Override
            public void onRepositoryOpened(@NotNull Repository2 repository, boolean firstTime) {
                // firstTime is not read, so every open sets the flag again, even for a repository
                // that is already marked.
                repositoryRef.setFlag("recent:" + repository.getPath(), true);
            }

            @Override
            public void onItemAdded(@NotNull RepositoryItem item) {
            }

            @Override
            public void onItemsRemoved(@NotNull Set repositories, @NotNull Set selectedFolders, @NotNull Set otherItems) {
                // The untyped Set is walked as Object and each element is cast to Repository2 to
                // read its path.
                for (Object repository : repositories) {
                    repositoryRef.setFlag("recent:" + ((Repository2) repository).getPath(), false);
                }
            }
        });
    }
}
