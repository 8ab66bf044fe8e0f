package norterex;

import java.nio.file.Files;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Whether a background reader of a repository should pause to let a git command work on it.
 */
final class PauseState {
    private PauseState() {
    }

    /** The reason to pause, or null: a git command holds the index lock of the repository. */
    @Nullable
    static String getPauseReason(@NotNull RepoConfig repository) {
        return repository.hasGitDir() && Files.exists(repository.getGitDir().resolve("index.lock"))
                ? "a running git command (index.lock)" : null;
    }
}
