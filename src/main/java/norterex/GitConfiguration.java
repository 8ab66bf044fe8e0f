package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The Git settings a command starts with: the git executable.
 */
@FunctionalInterface
public interface GitConfiguration {
    @NotNull
    FileOps getGitExecutable();
}
