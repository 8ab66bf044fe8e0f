/*
 * Tooltip section for ahead/behind state. It passes the tracking data's tracked and push refs
 * (null without tracking), the current counts and the SVN info to BranchItem.appendTrackingState,
 * which formats the line.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TrackingStateAppender implements RefTextAppender {
  private final BranchItem branch;

  TrackingStateAppender(@NotNull BranchItem branch) {
    this.branch = branch;
  }

  @Override
  public void appendText(@NotNull MessageSink sink) {
    final RefInfo tracking = this.branch.tracking;
    BranchItem.appendTrackingState(tracking != null ? tracking.getTrackedRef() : null, tracking != null ? tracking.getPushRef() : null, this.branch.getAheadCount(), this.branch.getBehindCount(),
                        this.branch.getSvnInfo(), sink);
  }
}
