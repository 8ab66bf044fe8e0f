/*
 * Explains that the admin directory of a repository or submodule sits at actualPath rather than
 * under expectedPath, and advises re-cloning. It offers no links, so the message is informational
 * only.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class AdminDirMisplacedProblem extends InfoNote {
  final RepoPath subject;
  final Path expectedPath;
  final Path actualPath;
  final ProblemListener owner;

  AdminDirMisplacedProblem(ProblemListener owner, RepoPath subject, Path expectedPath, Path actualPath) {
    super(owner.scheduler);
    this.owner = owner;
    this.subject = subject;
    this.expectedPath = expectedPath;
    this.actualPath = actualPath;
  }

  @Override
  public void describe(@NotNull MessageSink messageSink) {
    if (messageSink == null) {
      throwNullArgument(0);
    }

    RepositoryProblemScheduler.describeSubject(messageSink, this.subject, true);
    // Both paths are joined by string concatenation, so they appear in their toString form.
    messageSink.append("the .git-admin directory is not located below " + this.expectedPath + ", but at " + this.actualPath + " instead.");
    messageSink.newLines(1);
    messageSink.append("This indicates an error-prone configuration and will most likely result in confusion and strange behavior. You should re-clone the submodule from scratch.");
  }

  /**
   * Only one parameter is checked, so the index is ignored and "0" is always reported.
   */
  private static void throwNullArgument(int n) {
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
