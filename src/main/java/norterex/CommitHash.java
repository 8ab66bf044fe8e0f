package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A commit asked for by its hash text, full or abbreviated, as a log window is opened with it;
 * the repository resolves it to a commit.
 */
public record CommitHash(@NotNull String hash) {
}
