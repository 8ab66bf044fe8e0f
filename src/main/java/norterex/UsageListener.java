package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the user works with a repository, and which kind.
 */
public interface UsageListener {
    void repositoryUsed(@NotNull RepositoryLocation repository);

    void deepGitUsed();
}
