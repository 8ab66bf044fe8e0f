/*
 * Runs a refs repack, as a queued Git operation, for the repository of a SlowRefsReadingProblem.
 * After checking that all six arguments are non-null, it calls the environment's operations runner
 * with true and without progress reporting, and returns null as its result.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepackRefsTask extends GitOperation {
  final SlowRefsReadingProblem owner;

  RepackRefsTask(SlowRefsReadingProblem owner, GitEnvironment environment) {
    super(environment);
    this.owner = owner;
  }

  @Override
  @Nullable
  protected OperationResult execute(@NotNull Labelled label, @NotNull ClientEnvironment env, @NotNull OperationContext taskContext, @NotNull PromptPolicy promptPolicy, @NotNull ProgressDialog action, @NotNull CommitFilter filter) {
    if (label == null) {
      throwNullArgument(0);
    }

    if (env == null) {
      throwNullArgument(1);
    }

    if (taskContext == null) {
      throwNullArgument(2);
    }

    if (promptPolicy == null) {
      throwNullArgument(3);
    }

    if (action == null) {
      throwNullArgument(4);
    }

    if (filter == null) {
      throwNullArgument(5);
    }

    // Progress is passed as ProgressMonitor2.NONE, so the dialog given in action is not updated by
    // this call.
    env.getOperations().run(true, ProgressMonitor2.NONE);
    return null;
  }

  /**
   * Index n names the parameter in the message, from 0 for label through 5 for filter.
   */
  private static void throwNullArgument(int n) {
    Object[] args = new Object[1];
    switch (n) {
      case 1:
        args[0] = "1";
        break;
      case 2:
        args[0] = "2";
        break;
      case 3:
        args[0] = "3";
        break;
      case 4:
        args[0] = "4";
        break;
      case 5:
        args[0] = "5";
        break;
      default:
        args[0] = "0";
    }

    String message = String.format("Argument %s for @NotNull parameter must not be null", args);
    throw new IllegalArgumentException(message);
  }
}
