package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A named background task of a log graph view on one repository; the view's graph loader runs it
 * with a progress display and a cancel token.
 */
public abstract class BaseTask {
    @NotNull
    private final GitEnvironment commit;
    @NotNull
    private final String name;

    protected BaseTask(@NotNull GitEnvironment commit, @NotNull String name) {
        this.commit = commit;
        this.name = name;
    }

    /** The repository the task works on. */
    @NotNull
    public GitEnvironment getCommit() {
        return commit;
    }

    @NotNull
    public String getName() {
        return name;
    }

    protected abstract void execute(@NotNull ProgressDialog progressDialog, @NotNull CommitFilter commitFilter) throws GitException;
}
