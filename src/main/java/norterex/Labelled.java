package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Something shown to the user that belongs to one repository: a repository, a file in it, a
 * branch. Jobs name their target with it.
 */
public interface Labelled {
    /** The repository root the item belongs to. */
    @NotNull
    GitEnvironment getRepoItem();

    @NotNull
    default GitEnvironment getEnvironment() {
        return getRepoItem();
    }
}
