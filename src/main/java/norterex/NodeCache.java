package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log nodes loaded for one repository and target, with the repository they were read from.
 */
public final class NodeCache {
    @NotNull
    private final RepositoryLocation location;
    @NotNull
    private final RepositoryInfo repository;
    @NotNull
    private final LogTarget logTarget;
    @Nullable
    private LogGraphCache logGraph;

    public NodeCache(@NotNull RepositoryLocation location, @NotNull RepositoryInfo repository, @NotNull LogTarget logTarget) {
        this.location = location;
        this.repository = repository;
        this.logTarget = logTarget;
    }

    @NotNull
    public RepositoryLocation getLocation() {
        return location;
    }

    @NotNull
    public RepositoryInfo getRepository() {
        return repository;
    }

    @NotNull
    public LogTarget getLogTarget() {
        return logTarget;
    }

    /**
     * The graph cache of the repository's log, or null until a refresh has loaded it.
     */
    @Nullable
    public synchronized LogGraphCache getLogGraph() {
        return logGraph;
    }

    public synchronized void setLogGraph(@NotNull LogGraphCache logGraph) {
        this.logGraph = logGraph;
    }
}
