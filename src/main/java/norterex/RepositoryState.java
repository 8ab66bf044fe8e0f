package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A repository's state after a refresh: the repository, its branch snapshot and its refs.
 */
public interface RepositoryState {
    /**
     * Null in a repository window that shows no repository yet.
     */
    @Nullable
    GitEnvironment getRepositoryInfo();

    @NotNull
    BranchSnapshot getSnapshot();

    /**
     * The refs of the repository the log read, each with the commit it points to.
     */
    @NotNull
    RefSet getRefs(@NotNull RepositoryInfo info);

    /**
     * The newest commit the window's log read, which the commit, stage and squash actions are
     * handed; null while none was read.
     */
    @Nullable
    default LogEntry getLogEntry() {
        return null;
    }
}
