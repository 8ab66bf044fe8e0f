package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A task of a log graph view as its graph loader runs it: while the task runs, its load is pending
 * in the view (the view's title says so) and the task's progress goes to the load.
 */
final class GraphRunTask {
    @NotNull
    private final AbstractLogGraph owner;
    @NotNull
    private final GitEnvironment commit;
    @NotNull
    private final String name;
    @NotNull
    private final BaseTask task;

    GraphRunTask(@NotNull AbstractLogGraph owner, @NotNull GitEnvironment commit, @NotNull String name, @NotNull BaseTask task) {
        this.owner = owner;
        this.commit = commit;
        this.name = name;
        this.task = task;
    }

    @NotNull
    GitEnvironment getCommit() {
        return commit;
    }

    @NotNull
    String getName() {
        return name;
    }

    /** Runs the task; a failure is logged, as nothing waits for the task. */
    void run(@NotNull ProgressDialog listener, @NotNull CommitFilter filter) {
        if (owner.isDisposed()) {
            return;
        }
        try (ProgressMonitorSink load = owner.beginLoad(0, null, commit, listener)) {
            task.execute(load, filter);
        } catch (GitException e) {
            AbstractLogGraph.log.warn(name + " failed for " + commit + ": " + e.getMessage(), e);
        }
    }
}
