package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of the repository list: a repository ({@link Repository2}) or a folder
 * ({@link RepositoryFolder}) grouping repositories.
 */
public interface RepositoryItem {

    /** The name the repository list shows for the entry. */
    @NotNull
    String getName();
}
