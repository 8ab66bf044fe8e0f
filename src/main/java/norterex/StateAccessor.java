package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads and writes the ref info cached for a commit's repository.
 */
public interface StateAccessor {
    @Nullable RefInfo getEntry(@NotNull Commit2 commit);

    void putEntry(@NotNull Commit2 commit, @Nullable RefInfo ref);
}
