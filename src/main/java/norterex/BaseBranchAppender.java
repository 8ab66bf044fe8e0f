/*
 * Tooltip section for a branch's push ref, read from its tracking data. Nothing is written without
 * one, and appendPushTarget also skips it when it equals the remote ref.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class BaseBranchAppender implements RefTextAppender {
  private final BranchItem branch;

  BaseBranchAppender(@NotNull BranchItem branch) {
    this.branch = branch;
  }

  @Override
  public void appendText(@NotNull MessageSink sink) {
    final RefName base = branch.tracking != null ? branch.tracking.getPushRef() : null;
    if (base == null)
      return;

    BranchItem.appendPushTarget(branch.getRef(), branch.getRemoteRef(), base, sink);
  }
}
