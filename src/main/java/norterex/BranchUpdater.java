package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Brings a repository's refs up to date after a Git-Flow step: re-reads them from disk, or fetches
 * a remote's branches and tags.
 */
public final class BranchUpdater {
    private final RepoContext context;

    public BranchUpdater(@NotNull RepoContext context) {
        this.context = context;
    }

    public BranchUpdater(@NotNull ClientEnvironment environment) {
        this(new RepoContext(environment));
    }

    /**
     * Drops the cached refs, so the next read sees what the finished operation wrote.
     */
    public void refreshRefs() {
        context.getRepository().getRepository().getRefDatabase().refresh();
    }

    public void fetch(@NotNull RemoteName remote, @NotNull ProgressMonitor2 monitor) {
        context.fetch(remote, monitor, PasswordProvider.DEFAULT);
        refreshRefs();
    }
}
