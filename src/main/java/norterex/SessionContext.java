package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What an open {@link BlameSession} offers: commit and blob access to its repository.
 */
public record SessionContext(@NotNull RefCommits refCommits) {
}
