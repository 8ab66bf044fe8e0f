/*
 * A repository problem saying that refs/replace entries exist and are ignored; it keeps the owner,
 * subject and repository path besides what the base problem takes.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that a repository has replace refs (git replace), which are not taken into account.
 */
class GitReplaceWarning extends RepositoryProblem {
    final RepoPath subject;
    final Path repositoryPath;
    final ProblemListener owner;

    GitReplaceWarning(ProblemListener owner, String id, String category, String title, MessageSeverity severity, NotificationSink notificationSink, boolean dismissible, ProblemContext problemContext, RepoPath subject, Path repositoryPath) {
        super(id, category, title, severity, notificationSink, dismissible, problemContext);
        this.owner = owner;
        this.subject = subject;
        this.repositoryPath = repositoryPath;
    }

    @Override
    public void describe(@NotNull MessageSink messageSink) {
        // The subject is written first, so the fixed text that follows completes a sentence about
        // it.
        RepositoryProblemScheduler.describeSubject(messageSink, subject, false);
        messageSink.append("has replace refs (refs/replace). They are not supported: commits are shown as stored, without their replacements.");
    }
}
