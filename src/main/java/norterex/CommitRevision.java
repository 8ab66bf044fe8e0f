package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link CommitRef} naming one commit of the log.
 */
public class CommitRevision extends CommitRef {
    @NotNull
    private final Commit commit;

    CommitRevision(@NotNull Commit commit) {
        this.commit = commit;
    }

    @NotNull
    public Commit getCommit() {
        return commit;
    }

    @NotNull
    @Override
    public Commit getValue() {
        return commit;
    }
}
