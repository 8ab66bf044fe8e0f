/*
 * Marks a match when the path of any changed tree entry matches the pattern, ORing into the
 * caller's one-element flag during a diff walk; checkCancelled aborts the walk once the cancel
 * filter reports cancellation.
 */
package norterex;

import lombok.SneakyThrows;

class FileNameMatchCallback implements ChangeListener {

  final boolean[] matchFound;
  final FileMatcher pattern;
  final CommitFilter cancel;

  FileNameMatchCallback(boolean[] matchFound, FileMatcher pattern, CommitFilter cancel) {
    this.matchFound = matchFound;
    this.pattern = pattern;
    this.cancel = cancel;
  }

  @Override
  public void onChange(TreeChange change) {
    matchFound[0] |= pattern.matches(change.getPath().asString());
  }

  @Override
  @SneakyThrows
  public void checkCancelled() {
    if (cancel.isCancelled()) {
      throw new CommandAbortedException();
    }
  }
}
