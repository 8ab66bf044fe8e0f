/*
 * Applies the conversion that AbsolutePathsProblem offers. It rewrites core.worktree and/or the
 * .git file to relative paths according to the owner's two flags, then dismisses the problem.
 */
package norterex;

import java.io.IOException;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class ConvertToRelativePathsTask extends BasicTask {
  final RepositoryProblem problem;
  final AbsolutePathsProblem owner;

  ConvertToRelativePathsTask(AbsolutePathsProblem owner, RepositoryProblem problem) {
    super();
    this.owner = owner;
    this.problem = problem;
  }

  @Override
  @Nullable
  protected TaskResult run(@NotNull ProgressDialog progressDialog, @NotNull CommitFilter filter) throws GitException {
    if (progressDialog == null) {
      throwNullArgument(0);
    }

    if (filter == null) {
      throwNullArgument(1);
    }

    // An IOException from either step is caught here and wrapped in GitException, and the problem
    // then stays open. This includes one thrown undeclared by makeWorktreeRelative, because the
    // catch matches the runtime type.
    try {
      if (this.owner.coreWorktreeAbsolute) {
        RepositoryProblemScheduler.makeWorktreeRelative(this.owner.repositoryPath, this.owner.owner.scheduler.clientEnvironment);
      }

      if (this.owner.adminFileAbsolute) {
        RepositoryProblemScheduler.rewriteGitFileLink(this.owner.repositoryPath);
      }


    } catch (IOException e) {
      throw new GitException(e);
    }

    // Reached only when both rewrites succeeded; false sets this apart from the keep choice, which
    // passes true.
    this.problem.dismiss(false);
    return null;
  }

  private static void throwNullArgument(int n) {
    Object[] args = new Object[1];
    switch (n) {
      case 1:
        args[0] = "1";
        break;
      default:
        args[0] = "0";
    }

    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
