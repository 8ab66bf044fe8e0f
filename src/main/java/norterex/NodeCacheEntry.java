package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Loaded log of one repository, as {@link LogGraphCache#getLog()} hands it out: its environment,
 * the repository root it was read from and the refs it shows.
 */
public interface NodeCacheEntry {

    @NotNull
    GitEnvironment getEnvironment();

    @NotNull
    RepoRoot getRoot();

    /**
     * The root whose state the log was loaded for; the same as {@link #getRoot()}.
     */
    @NotNull
    default RepoRoot getState() {
        return getRoot();
    }

    /**
     * The environment whose nodes the log holds; the same as {@link #getEnvironment()}.
     */
    @NotNull
    default GitEnvironment getNodeMap() {
        return getEnvironment();
    }

    /**
     * Commit each ref of the log points to.
     */
    @NotNull
    Map<RefName, CommitId> getRefs();

    /**
     * The commit graph of the log as it was last laid out.
     */
    @NotNull
    CommitGraphLayout getItem();
}
