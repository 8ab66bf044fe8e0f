package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The log window's repository side as its file and change panels see it: the node cache of the
 * repository the log currently shows.
 */
public interface RepositoryModel
{
    /**
     * The graph cache of the shown repository, or null while no repository has been loaded.
     */
    @Nullable
    LogGraphCache getNodeCache();
}
