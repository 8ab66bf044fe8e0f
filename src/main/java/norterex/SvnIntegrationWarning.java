/*
 * Defines a repository problem that reports a git-svn clone. Beside the base problem fields, it
 * keeps the listener that owns it, the subject and the repository directory.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Tells that a repository is a git-svn clone, with which the SVN integration works only in part.
 */
class SvnIntegrationWarning extends RepositoryProblem {
    final RepoPath subject;
    final Path repositoryPath;
    final ProblemListener owner;

    SvnIntegrationWarning(ProblemListener owner, String id, String category, String title, MessageSeverity severity, NotificationSink notificationSink, boolean dismissible, ProblemContext problemContext, RepoPath subject, Path repositoryPath) {
        super(id, category, title, severity, notificationSink, dismissible, problemContext);
        this.owner = owner;
        this.subject = subject;
        this.repositoryPath = repositoryPath;
    }

    @Override
    public void describe(@NotNull MessageSink messageSink) {
        // The subject's description is written first, so the fixed sentence reads as its
        // continuation.
        RepositoryProblemScheduler.describeSubject(messageSink, subject, false);
        messageSink.append("has been cloned with git-svn. The SVN integration will only work with limited functionality.");
    }
}
