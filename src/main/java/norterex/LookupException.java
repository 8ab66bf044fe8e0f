package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Unchecked: a repository path could not be resolved on disk.
 */
public class LookupException extends RuntimeException {
    public LookupException(@NotNull RepoPath path, @Nullable Throwable cause) {
        super("Cannot resolve " + path, cause);
    }
}
