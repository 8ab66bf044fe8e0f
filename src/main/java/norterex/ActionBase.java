package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An action that makes its work when it is performed: {@link #createAction} gets the progress
 * display and the cancel token and returns the work, which then runs in the action context of the
 * window the action was started from.
 */
abstract class ActionBase {
    /** The work of an {@link ActionBase}, run with the action context of its window. */
    @FunctionalInterface
    interface ActionRunner {
        void run(@NotNull ActionContext context);
    }

    protected abstract ActionRunner createAction(@NotNull ProgressDialog progressDialog, @NotNull CommitFilter filter);

    /** Makes the work and runs it at once in the context, with no progress display. */
    final void perform(@NotNull ActionContext context) {
        createAction(ProgressDialog.HIDDEN, CommitFilter.NONE).run(context);
    }
}
