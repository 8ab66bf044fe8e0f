/*
 * Notification for a repository whose refs took long to read, offering to repack them or to stop
 * warning for that repository. describe writes the text and two links. onOptionChosen either
 * queues a RepackRefsTask for repositoryPath or hands the ignore choice to the scheduler through
 * postProblemTask.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class SlowRefsReadingProblem extends RepositoryProblem {
  /**
   * Option ids come from createOption; these initializers run after the superclass constructor,
   * and onOptionChosen compares the chosen value with them.
   */
  private final String ignoreOption = this.createOption("ignore");
  private final String repackOption = this.createOption("repack");

  final RepoPath subject;

  final Path repositoryPath;

  final ProblemListener owner;

  SlowRefsReadingProblem(ProblemListener owner, String id, String category, String title, MessageSeverity severity, NotificationSink notificationSink, boolean dismissible, ProblemContext problemContext, RepoPath subject, Path repositoryPath) {
    super(id, category, title, severity, notificationSink, dismissible, problemContext);
    this.owner = owner;
    this.subject = subject;
    this.repositoryPath = repositoryPath;
  }

  @Override
  public void describe(@NotNull MessageSink messageSink) {
    if (messageSink == null) {
      throwNullArgument(0);
    }

    RepositoryProblemScheduler.describeSubject(messageSink, this.subject, true);
    messageSink.append("reading of the Git refs from the file system took a long time. Repacking the refs might improve performance.");
    messageSink.newLines(2);
    messageSink.appendLink("Repack", this.repackOption);
    // The details are placed between the two links.
    this.appendDetails(messageSink);
    messageSink.appendLink("Do not warn me again for this repository", this.ignoreOption);
  }

  @Override
  public void onOptionChosen(@NotNull String value) {
    if (value == null) {
      throwNullArgument(1);
    }

    RepositoryProblem problem = this;
    if (this.repackOption.equals(value)) {
      // Status 1 is set before the repack is queued; the problem is not dismissed here.
      problem.setStatus(1);
      owner.scheduler.taskQueue.submit(new RepackRefsTask(this, new ClientRequest(this.repositoryPath)), new JobOptions("Repack Refs"));
    } else if (this.ignoreOption.equals(value)) {
      // The settings key, the path and this problem go to a PostProblemTask; values matching
      // neither option are ignored.
      owner.scheduler.postProblemTask(RefreshProblemChecker.SLOW_REFS_KEY, this.repositoryPath, this);
    }

  }

  private static void throwNullArgument(int n) {
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
