package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Told by {@link RepoLister} about changes of the repository list.
 */
public interface RepositoryListener {

    /** The state (open, closed) of the given repositories changed. */
    void onRepositoriesChanged(@NotNull Set repositories);

    /** The item was renamed or otherwise changed in place. */
    void onItemChanged(@NotNull RepositoryItem item);

    /** The repository was opened; firstTime when it had never been opened before. */
    void onRepositoryOpened(@NotNull Repository2 repository, boolean firstTime);

    /** The item was added to the list. */
    void onItemAdded(@NotNull RepositoryItem item);

    /**
     * Repositories and folders were removed; otherItems were moved to another folder by the
     * removal.
     */
    void onItemsRemoved(@NotNull Set repositories, @NotNull Set selectedFolders, @NotNull Set otherItems);
}
