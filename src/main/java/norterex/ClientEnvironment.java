package norterex;

import java.nio.file.Path;

import lombok.SneakyThrows;

import org.eclipse.jgit.lib.StoredConfig;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The session of one operation on a repository: the repository handle (released on
 * {@link #close()}), its config, the git executable and the config validator. Made by
 * {@link ClientFactory}.
 */
public final class ClientEnvironment implements AutoCloseable {
    private final ClientRequest request;
    @NotNull
    private final GitEnvironment environment;
    @Nullable
    private final RepoConfig repository;
    private final FileOps executor;
    private final RepositoryValidator validator;
    private final ClientFactory factory;
    private GitSvnRepository svnRepository;

    ClientEnvironment(@NotNull ClientRequest request, @NotNull GitEnvironment environment, @Nullable RepoConfig repository,
                      @NotNull FileOps executor, @NotNull RepositoryValidator validator, @NotNull ClientFactory factory) {
        this.request = request;
        this.environment = environment;
        this.repository = repository;
        this.executor = executor;
        this.validator = validator;
        this.factory = factory;
    }

    /** Whether git-svn metadata exists for the repository of env. */
    public static boolean isSvnRepository(@NotNull ClientEnvironment env, boolean requireValid) {
        return env.hasRepoConfig() && (!requireValid || env.isAvailable()) && RepoConfig.isSvnRepository(env.getLocalRepository());
    }

    /** Whether git-svn metadata exists for the repository. */
    public static boolean isSvnRepository(@NotNull RepoConfig repository, @NotNull RepositoryValidator validator) {
        return RepoConfig.isSvnRepository(repository);
    }

    /** True when the root holds a Git admin area. */
    public boolean hasRepoConfig() {
        return repository != null;
    }

    /** True when the repository is there and its object database can be read. */
    public boolean isAvailable() {
        return repository != null && repository.isValid();
    }

    /** The repository handle; fails with an {@link InvalidRepositoryException} when the root is no repository. */
    @NotNull
    @SneakyThrows(InvalidRepositoryException.class)
    public RepoConfig getLocalRepository() {
        if (repository == null) {
            throw new InvalidRepositoryException(request.getRoot());
        }
        return repository;
    }

    /** Reads the content of the repository's commits, such as their diffs. */
    @NotNull
    public BlobReader getBlobReader() {
        return new BlobReader(getLocalRepository());
    }

    /** Repository-wide maintenance on this repository, such as packing its refs. */
    @NotNull
    public RefPacker getOperations() {
        return new RefPacker(getLocalRepository());
    }

    @NotNull
    public RepoConfig getRepo() {
        return getLocalRepository();
    }

    @NotNull
    public RepoConfig getRepoConfig() {
        return getLocalRepository();
    }

    @NotNull
    public RepoConfig getLocalRepo() {
        return getLocalRepository();
    }

    @NotNull
    public RepoConfig getRepoAccess() {
        return getLocalRepository();
    }

    @NotNull
    public RepoConfig getRepository() {
        return getLocalRepository();
    }

    /**
     * Resolves a commit hash, full or abbreviated, to a commit of this repository; a hash that
     * matches no commit, or several, fails with a GitException.
     */
    @FunctionalInterface
    public interface HashResolver {
        @NotNull
        Commit resolve(@NotNull CommitHash hash) throws GitException;
    }

    @NotNull
    public HashResolver getCommitResolver() {
        return hash -> Commit.create(getRepository().resolveAbbreviatedCommit(hash.hash()), false, PushState.unknown, null, false, true);
    }

    /** The repository's config, layered over the user and system configs. */
    @NotNull
    public StoredConfig getConfig() {
        return getLocalRepository().getConfig();
    }

    /** Sets and unsets branch upstreams in the repository's config. */
    @NotNull
    public UpstreamConfig getTrackingConfig() {
        return new UpstreamConfig(getConfig());
    }

    @NotNull
    public UpstreamConfig getTrackingConfigurator() {
        return getTrackingConfig();
    }

    @NotNull
    public FileOps getExecutor() {
        return executor;
    }

    @NotNull
    public FileOps getGitExecutable() {
        return executor;
    }

    @NotNull
    public GitContext getContext() {
        return executor;
    }

    @NotNull
    public FS getFileSystem() {
        return executor.getFileSystem();
    }

    @NotNull
    public RepositoryValidator getValidator() {
        return validator;
    }

    @NotNull
    public RepositoryValidator getConfigLookup() {
        return validator;
    }

    @NotNull
    public RepositoryValidator getEnvironment() {
        return validator;
    }

    /** The repository root the session was opened for. */
    @NotNull
    public GitEnvironment getGitEnvironment() {
        return environment;
    }

    @NotNull
    public GitEnvironment getLocation() {
        return environment;
    }

    @NotNull
    public Path getPath() {
        return request.getRoot();
    }

    @NotNull
    public RepositoryFiles getRepositoryFiles() {
        return new RepositoryFiles(getLocalRepository(), executor, factory);
    }

    /** The git-svn view of the repository, opened on first use. */
    @NotNull
    public synchronized GitSvnRepository getSvnRepository() {
        if (svnRepository == null) {
            svnRepository = GitSvnRepository.open(getPath().toFile(), null, new GitFileSystem(validator));
        }
        return svnRepository;
    }

    /** Saves, applies and drops stashes of the repository. */
    @NotNull
    public StashService getStashService() {
        return new StashService(environment, executor, getLocalRepository());
    }

    /** Brings the stat data of the repository's index up to date ("git update-index --refresh"). */
    @NotNull
    LfsStateRefresher getIndex() {
        return new LfsStateRefresher(request, executor);
    }

    /** Changes the index of the repository. */
    @NotNull
    public IndexService getIndexOps() {
        return new IndexService(environment, executor);
    }

    /** Reverts commits with the git program. */
    @NotNull
    public RevertCommand getReverter() {
        return new RevertCommand(environment, executor);
    }

    /** Commits the index with the git program. */
    @NotNull
    public CommitCommand getCommitter() {
        return new CommitCommand(environment, executor);
    }

    /** Rebases the repository with the git program. */
    @NotNull
    public RebaseCommand getRebaseService() {
        return new RebaseCommand(this);
    }

    /** Closes the git-svn view, if opened, and gives the repository handle back to its pool. */
    @Override
    public void close() {
        synchronized (this) {
            if (svnRepository != null) {
                svnRepository.close();
                svnRepository = null;
            }
        }
        if (repository != null) {
            repository.release();
        }
    }
}
