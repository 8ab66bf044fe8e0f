/*
 * Diagnostic action that clears the pooled repository handles and then logs JGit's open pack byte
 * count per repository. It is enabled only when the handle source is a PooledHandleFactory, which
 * matches the cast done in run.
 */
package norterex;

import org.eclipse.jgit.storage.file.WindowCacheStats;
import org.jetbrains.annotations.NotNull;

final class LogOpenRepositoriesAction extends LoggingInit {
    private final HandleSource repositoryPool;

    public LogOpenRepositoriesAction(@NotNull HandleSource p) {
        super();
        this.repositoryPool = p;
        setLabel("Log Open Repositories");
    }

    @Override
    protected void run() {
        ((PooledHandleFactory)repositoryPool).clear();
        LogFactory.getLogger("norterex.repositoryPool").info("Open Packs:");
        LogFactory.getLogger("norterex.repositoryPool").info(String.valueOf(WindowCacheStats.getStats().getOpenByteCountPerRepository()));
    }

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && repositoryPool instanceof PooledHandleFactory;
    }
}
