/*
 * Tooltip section describing what a branch tracks. Local branches go through
 * BranchItem.appendTrackingInfo with the remote ref and the configured push target. Remote
 * branches get a Tracked Branch or Remote Branch label, chosen by getTracked, followed by their
 * full name. Other refs write nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class TrackingAppender implements RefTextAppender {
  private final BranchItem branch;

  TrackingAppender(@NotNull BranchItem branch) {
    this.branch = branch;
  }

  @Override
  public void appendText(@NotNull MessageSink sink) {
    final HeadState headState = branch.getRefInfo();
    final RefName target = branch.getRemoteRef();
    final RefName pushTarget = branch.getPushTarget();
    final RefName ref = headState.getRef();

    if (ref.isLocalBranch()) {
      BranchItem.appendTrackingInfo(branch.getRef(), target, pushTarget, sink);
    }
    else if (ref.isRemoteBranch(true)) {
      final String remoteName = ref.getFullName();

      TooltipLabels.appendLabel(branch.getTracked() ? "Tracked Branch" : "Remote Branch", sink);
      sink.append(remoteName);
    }
  }
}
