package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps the loaded review state of each open repository.
 */
public interface RepositoryStateStore {
    @Nullable
    ReviewState get(@NotNull GitEnvironment environment);

    void put(@NotNull GitEnvironment environment, @NotNull ReviewState state);
}
