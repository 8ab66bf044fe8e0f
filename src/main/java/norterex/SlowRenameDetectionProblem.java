package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Slow rename detection in a repository: the subject followed by the reporter's advice.
 */
final class SlowRenameDetectionProblem extends InfoNote {
    final RepoPath subject;
    final String advice;

    SlowRenameDetectionProblem(RepositoryProblemScheduler scheduler, RepoPath subject, String advice) {
        super(scheduler);
        this.subject = subject;
        this.advice = advice;
    }

    @Override
    public void describe(@NotNull MessageSink messageSink) {
        RepositoryProblemScheduler.describeSubject(messageSink, subject, true);
        messageSink.append(advice);
    }
}
