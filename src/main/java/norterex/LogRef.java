package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The repository a log is being built for, as handed to LogUpdater.updateForNewLog: the scanned
 * root, its open repository and, when the log is rebuilt after an operation, that operation's
 * target (null otherwise).
 */
public final class LogRef {
    @NotNull
    private final GitEnvironment root;
    @NotNull
    private final RepoConfig repository;
    @Nullable
    private final OperationTarget barrier;

    public LogRef(@NotNull GitEnvironment root, @NotNull RepoConfig repository, @Nullable OperationTarget barrier) {
        this.root = root;
        this.repository = repository;
        this.barrier = barrier;
    }

    @NotNull
    public GitEnvironment getRoot() {
        return root;
    }

    @NotNull
    public RepoConfig getRepository() {
        return repository;
    }

    @Nullable
    public OperationTarget getBarrier() {
        return barrier;
    }
}
