package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Opens the {@link ClientEnvironment} of one operation on a repository, with repository handles
 * from a pool, the git executable and the config validator all operations share.
 */
public class ClientFactory {
    private final HandleSource handles;
    private final FileOps executor;
    private final RepositoryValidator validator;

    public ClientFactory(@NotNull HandleSource handles, @NotNull FileOps executor, @NotNull RepositoryValidator validator) {
        this.handles = handles;
        this.executor = executor;
        this.validator = validator;
    }

    /** Opens a session on the repository at environment's root; close it when done. */
    @NotNull
    public ClientEnvironment createClientEnvironment(@NotNull GitEnvironment environment) {
        Path root = environment.getPath();
        RepoConfig repository = RepoConfig.hasAdminArea(root, executor.getFileSystem()) ? handles.get(root) : null;
        return new ClientEnvironment(new ClientRequest(root), environment, repository, executor, validator, this);
    }
}
