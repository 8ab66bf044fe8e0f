/*
 * Describes a repository or submodule whose core.worktree setting, its .git-admin file, or both
 * hold absolute paths, and offers to convert them. describe writes the message and two links.
 * onOptionChosen receives the chosen link id: "convert" queues a ConvertToRelativePathsTask, which
 * reads this object's two flags and path, and any other id dismisses the problem.
 */
package norterex;

import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

class AbsolutePathsProblem extends InfoNote {
  final RepoPath subject;
  final boolean coreWorktreeAbsolute;
  final boolean adminFileAbsolute;
  final Path repositoryPath;
  final ProblemListener owner;

  AbsolutePathsProblem(ProblemListener owner, RepoPath subject, boolean coreWorktreeAbsolute, boolean adminFileAbsolute, Path repositoryPath) {
    super(owner.scheduler);
    this.owner = owner;
    this.subject = subject;
    this.coreWorktreeAbsolute = coreWorktreeAbsolute;
    this.adminFileAbsolute = adminFileAbsolute;
    this.repositoryPath = repositoryPath;
  }

  @Override
  public void describe(@NotNull MessageSink messageSink) {
    if (messageSink == null) {
      throwNullArgument(0);
    }

    RepositoryProblemScheduler.describeSubject(messageSink, this.subject, true);
    // With both flags set the text reads "...is absolute and the .git-admin file points..."; with
    // only one set, just that clause appears.
    if (this.coreWorktreeAbsolute) {
      messageSink.append("the core.worktree configuration is absolute");
      if (this.adminFileAbsolute) {
        messageSink.append(" and ");
      }
    }

    if (this.adminFileAbsolute) {
      messageSink.append("the .git-admin file points to an absolute admin directory path.");
    }

    messageSink.newLines(2);
    messageSink.append("This configuration works, but when copying the repository to a different location, it will break.");
    messageSink.newLines(2);
    // The link ids "convert" and "keep" are the strings onOptionChosen compares against.
    messageSink.appendLink("Convert to relative paths", "convert");
    messageSink.append("         ");
    messageSink.appendLink("Keep as is", "keep");
  }

  @Override
  public void onOptionChosen(@NotNull RepositoryProblem problem, @NotNull String s) {
    if (problem == null) {
      throwNullArgument(1);
    }

    if (s == null) {
      throwNullArgument(2);
    }

    // Only "convert" starts work; "keep" or any other id dismisses with true.
    if (!"convert".equals(s)) {
      problem.dismiss(true);
    } else {
      owner.scheduler.taskQueue.submit(new ConvertToRelativePathsTask(this, problem));
    }
  }

  /**
   * Maps the check index to the parameter position in the message: 1 gives "0" and 2 gives "1".
   */
  private static void throwNullArgument(int n) {
    Object[] args = new Object[1];
    switch (n) {
      case 2:
        args[0] = "1";
        break;
      default:
        args[0] = "0";
    }

    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
