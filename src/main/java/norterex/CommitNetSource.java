package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit graph already loaded for a repository (its refs, tracking and ahead/behind), or null
 * when none is loaded.
 */
@FunctionalInterface
public interface CommitNetSource {
    @Nullable
    CommitNet getCommitNet(@NotNull GitEnvironment repo);
}
