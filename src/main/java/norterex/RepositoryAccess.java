package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the commit net the repository it reads commits from when it loads or rebuilds.
 */
@FunctionalInterface
public interface RepositoryAccess {
    @NotNull
    RefCommits getRepository();
}
