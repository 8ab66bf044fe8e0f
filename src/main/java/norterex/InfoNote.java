package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The text and options of a repository problem that the scheduler shows under a common title.
 * Subclasses write the text in describe (or addWarning, which describe calls by default).
 */
public abstract class InfoNote {
    protected final RepositoryProblemScheduler scheduler;

    protected InfoNote(@NotNull RepositoryProblemScheduler scheduler) {
        this.scheduler = scheduler;
    }

    public void describe(@NotNull MessageSink sink) {
        addWarning(sink);
    }

    protected void addWarning(@NotNull MessageSink sink) {
    }

    /**
     * Called with the problem showing this note when the user clicks one of its links.
     */
    public void onOptionChosen(@NotNull RepositoryProblem problem, @NotNull String option) {
    }
}
