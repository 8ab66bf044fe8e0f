/*
 * Forwards progress counts and text unchanged to the wrapped ProgressDialog. close is empty, so
 * closing this sink does nothing to the dialog.
 */
package norterex;

import org.jetbrains.annotations.Nullable;

class ProgressDelegate implements ProgressMonitorSink {

  final ProgressDialog progress;

  final CommitPanel owner;

  ProgressDelegate(final CommitPanel owner1, final ProgressDialog progress1) {
    owner = owner1;
    progress = progress1;
  }

  @Override
  public void close() {
  }

  @Override
  public void setProgress(final long count, final long max) {
    progress.setProgress(count, max);
  }

  @Override
  public void setText(final @Nullable String label) {
    progress.setText(label);
  }
}
