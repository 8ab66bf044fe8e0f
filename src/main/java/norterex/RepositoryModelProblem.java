package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * A repository problem whose text and options come from an {@link InfoNote}. The note's own
 * dismissible flag decides whether the user may close it for good.
 */
final class RepositoryModelProblem extends RepositoryProblem {
    final RepositoryProblemScheduler owner;
    final InfoNote note;
    final boolean userDismissible;
    final Path path;

    RepositoryModelProblem(RepositoryProblemScheduler owner, String id, String category, String title, MessageSeverity severity, NotificationSink notificationSink, boolean dismissible, ProblemContext problemContext, InfoNote note, boolean userDismissible, Path path) {
        super(id, category, title, severity, notificationSink, dismissible, problemContext);
        this.owner = owner;
        this.note = note;
        this.userDismissible = userDismissible;
        this.path = path;
    }

    @Override
    public boolean isDismissible() {
        return userDismissible;
    }

    @Override
    public void describe(@NotNull MessageSink messageSink) {
        note.describe(messageSink);
    }

    @Override
    public void onOptionChosen(@NotNull String option) {
        note.onOptionChosen(this, option);
    }
}
