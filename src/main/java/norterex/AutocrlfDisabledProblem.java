/*
 * Warns that automatic line-feed conversion is off for a repository or submodule and lists manual
 * steps to fix it. The index file and the repository folder are named through PathFormatter. No
 * links are shown, so the user carries out the steps outside the program.
 */
package norterex;

import java.nio.file.Path;

import com.miratra.io.PathFormatter;
import org.jetbrains.annotations.NotNull;

class AutocrlfDisabledProblem extends InfoNote {
  final RepoPath subject;
  final Path repositoryPath;
  final ProblemListener owner;

  AutocrlfDisabledProblem(ProblemListener owner, RepoPath subject, Path repositoryPath) {
    super(owner.scheduler);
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
    messageSink.append(" automatic line-feed conversion has been disabled, what is not recommended on Windows.");
    messageSink.newLines(2);
    messageSink.append("To fix this problem:");
    messageSink.newLines(2);
    messageSink.append("(1) Make sure you have no local changes in your working tree, not Index");
    messageSink.newLines(1);
    // The index path is derived from repositoryPath, e.g. /work/app gives /work/app/.git/index
    // before formatting.
    messageSink.append("(2) Remove " + PathFormatter.format(this.repositoryPath.resolve(".git/index")));
    messageSink.newLines(1);
    messageSink.append("(3) Perform the following commands in " + PathFormatter.format(this.repositoryPath) + ":");
    messageSink.newLines(1);
    // Non-breaking spaces keep each command on one line when the message wraps.
    messageSink.append("  git\u00a0config\u00a0core.autocrlf\u00a0true");
    messageSink.newLines(1);
    messageSink.append("  git\u00a0reset\u00a0--hard");
  }

  /**
   * One parameter is checked, so "0" is reported whatever the index.
   */
  private static void throwNullArgument(int n) {
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
