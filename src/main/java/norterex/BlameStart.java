package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where a blame starts ({@link BlameGenerator#create}): its cache and the file version blamed.
 */
public record BlameStart(@NotNull BlameCache cache, @NotNull CommitPath target) {
}
