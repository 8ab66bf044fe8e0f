/*
 * Background task that applies a stored log operation to the panel's log graph cache, then reloads
 * the panel on the display thread with the stored callback. If the panel has no cache, nothing is
 * applied or reloaded.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class CommitOperationTask extends BaseTask {

  final LogOperation operation;

  final Revelation callback;

  final CommitPanel owner;

  CommitOperationTask(final CommitPanel owner1, final GitEnvironment context, final String title, final LogOperation operation, final Revelation callback) {
    super(context, title);
    owner = owner1;
    this.operation = operation;
    this.callback = callback;
  }

  @Override
  protected void execute(final @NotNull ProgressDialog progress, final @NotNull CommitFilter filter) throws GitException {
    final LogGraphCache cache = owner.getLogGraphCache();
    if (cache == null) {
      return;
    }
    // The panel's context is fetched when the task runs, and the load mode here is always DEFAULT.
    cache.applyLog(operation, owner.getContext(true), owner.clientFactory, LogLoadMode.DEFAULT, filter);
    final Revelation callback = this.callback;
    ApplicationThread.runOnDisplay(() -> owner.reload(callback, false, false), owner.display);
  }
}
