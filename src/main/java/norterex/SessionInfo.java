package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * The session of a repository state: the repository root the commands of its trackers run in.
 */
public interface SessionInfo {

    @NotNull
    Path getRepositoryRoot();
}
