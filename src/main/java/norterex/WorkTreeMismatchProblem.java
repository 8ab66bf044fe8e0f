/*
 * Reports that the admin directory of a repository or submodule points to a different work tree,
 * naming that work tree, and advises re-cloning. It has no links.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class WorkTreeMismatchProblem extends InfoNote {
  final RepoPath subject;
  final Path actualWorkTree;
  final ProblemListener owner;

  WorkTreeMismatchProblem(ProblemListener owner, RepoPath subject, Path actualWorkTree) {
    super(owner.scheduler);
    this.owner = owner;
    this.subject = subject;
    this.actualWorkTree = actualWorkTree;
  }

  @Override
  public void describe(@NotNull MessageSink messageSink) {
    if (messageSink == null) {
      throwNullArgument(0);
    }

    RepositoryProblemScheduler.describeSubject(messageSink, this.subject, true);
    // actualWorkTree is the work tree passed in by ProblemListener.reportWorktreeMismatch.
    messageSink.append("the .git-admin directory points to a different work tree (" + this.actualWorkTree + ") what will most likely cause confusion and strange behavior.");
    messageSink.newLines(2);
    messageSink.append("You should re-clone the submodule from scratch.");
  }

  /**
   * One parameter is checked, so "0" is reported whatever the index.
   */
  private static void throwNullArgument(int n) {
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
