package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Hands out the git executor to use.
 */
@FunctionalInterface
public interface GitExecutorProvider {
    @NotNull
    FileOps getGitExecutable();
}
