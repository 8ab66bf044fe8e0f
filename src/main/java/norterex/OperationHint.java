package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What started a job, attached to its options: a key naming the command (e.g. "git.merge.branch")
 * and the stored flags of the repository it runs on, when known.
 */
final class OperationHint {
    @NotNull
    private final String key;
    @Nullable
    private final RepositoryRef repository;

    private OperationHint(@NotNull String key, @Nullable RepositoryRef repository) {
        this.key = key;
        this.repository = repository;
    }

    @NotNull
    static OperationHint of(@NotNull String key, @Nullable RepositoryRef repository) {
        return new OperationHint(key, repository);
    }

    @NotNull
    String getKey() {
        return key;
    }

    @Override
    public String toString() {
        return key;
    }
}
