package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Requests on a repository's cached state.
 */
public final class Request {
    private Request() {
    }

    /** Drops the cached index content, so the next read sees what a git command changed. */
    public static void invalidate(@NotNull RepoConfig repo) {
        repo.getDirCache(true);
    }
}
