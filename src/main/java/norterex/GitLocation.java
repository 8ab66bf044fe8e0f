/*
 * Pairs a repository with a path in its working tree, as a Labelled location. Equality, hash and
 * string form go by the repository's path rather than the repository object, so two environment
 * objects for one root give equal locations.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

/**
 * A path in the working tree of one repository; equal locations name the same repository and path.
 */
public final class GitLocation implements Labelled {
    @NotNull
    private final GitEnvironment repository;
    @NotNull
    private final RepoPath path;

    public GitLocation(@NotNull GitEnvironment repository, @NotNull RepoPath path) {
        this.repository = repository;
        this.path = path;
    }

    @Override
    @NotNull
    public GitEnvironment getRepoItem() {
        return repository;
    }

    @Override
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof GitLocation other && repository.getPath().equals(other.repository.getPath()) && path.equals(other.path);
    }

    @Override
    public int hashCode() {
        return Objects.hash(repository.getPath(), path);
    }

    @Override
    public String toString() {
        // Written as the repository path, a colon, then the path.
        return repository.getPath() + ":" + path;
    }
}
