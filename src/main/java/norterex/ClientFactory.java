package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the {@link ClientEnvironment} of one operation on a repository, with repository handles
 * from a pool, the git executable and the config validator all operations share. A subclass that
 * opens sessions its own way (such as {@link GitEngine}) overrides
 * {@link #createClientEnvironment(GitEnvironment)} and uses the protected constructor.
 */
public class ClientFactory implements GitService {
    private final HandleSource handles;
    private final FileOps executor;
    private final RepositoryValidator validator;

    public ClientFactory(@NotNull HandleSource handles, @NotNull FileOps executor, @NotNull RepositoryValidator validator) {
        this.handles = handles;
        this.executor = executor;
        this.validator = validator;
    }

    /** For subclasses that override createClientEnvironment and so need none of the pool's parts. */
    protected ClientFactory() {
        this.handles = null;
        this.executor = null;
        this.validator = null;
    }

    /** Opens a session on the repository at environment's root; close it when done. */
    @Override
    @NotNull
    public ClientEnvironment createClientEnvironment(@NotNull GitEnvironment environment) {
        Path root = environment.getPath();
        RepoConfig repository = RepoConfig.hasAdminArea(root, executor.getFileSystem()) ? handles.get(root) : null;
        return new ClientEnvironment(new ClientRequest(root), environment, repository, executor, validator, this);
    }
}
