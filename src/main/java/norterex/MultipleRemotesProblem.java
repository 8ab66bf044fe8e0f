/*
 * Tells the user that a repository or submodule defines more than one remote, a setup the message
 * calls unsupported. It has no links.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class MultipleRemotesProblem extends InfoNote {
  final RepoPath subject;
  final ProblemListener owner;

  MultipleRemotesProblem(ProblemListener owner, RepoPath subject) {
    super(owner.scheduler);
    this.owner = owner;
    this.subject = subject;
  }

  @Override
  public void describe(@NotNull MessageSink messageSink) {
    if (messageSink == null) {
      throwNullArgument(0);
    }

    // false selects the "The repository"/"The submodule" prefix, because this sentence starts with
    // the subject rather than with "For the ...".
    RepositoryProblemScheduler.describeSubject(messageSink, this.subject, false);
    messageSink.append("has multiple remotes defined (either Git or SVN). This kind of configuration is not supported and will result in errors.");
  }

  private static void throwNullArgument(int n) {
    String message = String.format("Argument %s for @NotNull parameter must not be null", "0");
    throw new IllegalArgumentException(message);
  }
}
