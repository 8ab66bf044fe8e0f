/*
 * Pairs a repository with an optional root object, so that two keys are equal only when their
 * repositories are equal and their roots are equal, where a null root matches only a null root.
 */
package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Identifies a repository for a hosting provider: the repository and, in a view of a
 * sub-repository, the root it is shown under.
 */
public final class RepoKey {
    private final @NotNull GitEnvironment repository;
    private final @Nullable Object root;

    private RepoKey(@NotNull GitEnvironment repository, @Nullable Object root) {
        this.repository = repository;
        this.root = root;
    }

    public static @NotNull RepoKey of(@NotNull GitEnvironment repository, @Nullable Object root) {
        return new RepoKey(repository, root);
    }

    public static @NotNull RepoKey from(@NotNull GitEnvironment repository) {
        return new RepoKey(repository, null);
    }

    public @NotNull GitEnvironment getRepository() {
        return repository;
    }

    @Override
    public boolean equals(Object o) {
        return this == o || o instanceof RepoKey other && repository.equals(other.repository) && Objects.equals(root, other.root);
    }

    @Override
    public int hashCode() {
        // Hashes the repository alone, which stays consistent with equals: keys that differ only
        // in their root share a hash value but are still told apart by equals.
        return repository.hashCode();
    }

    @Override
    public String toString() {
        return repository.toString();
    }
}
