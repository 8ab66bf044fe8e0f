/*
 * Runs a progress task, then posts a panel reload to the display thread, passing the callback
 * through discardIfOutdated first. If task.run throws, the exception propagates and no reload is
 * posted.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class RunAndRefreshTask implements ProgressTaskRunner {

  final RefreshCallback reloader;

  final CommitPanel panel;

  RunAndRefreshTask(final CommitPanel panel1, final RefreshCallback reloader1) {
    panel = panel1;
    reloader = reloader1;
  }

  @Override
  public void execute(final @NotNull ProgressTask task, final @NotNull ProgressDialog progress, final @NotNull CommitFilter filter) throws GitException {
    task.run(progress, filter);
    final RefreshCallback reloader = this.reloader;
    ApplicationThread.runOnDisplay(() -> panel.reload(panel.discardIfOutdated(reloader), false, false), panel.display);
  }
}
