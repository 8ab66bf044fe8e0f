package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A request to open a repository in the log that waits until the repository selection has
 * added the repository.
 */
public final class PendingOpenRequest {
    @NotNull
    private final RepositoryDescriptor descriptor;
    @Nullable
    private final Commit commit;
    @NotNull
    private final OpenParameters parameters;

    public PendingOpenRequest(@NotNull RepositoryDescriptor descriptor, @Nullable Commit commit, @NotNull OpenParameters parameters) {
        this.descriptor = descriptor;
        this.commit = commit;
        this.parameters = parameters;
    }

    @NotNull
    public RepositoryDescriptor getDescriptor() {
        return descriptor;
    }

    @Nullable
    public Commit getCommit() {
        return commit;
    }

    @NotNull
    public OpenParameters getParameters() {
        return parameters;
    }
}
