/*
 * Tooltip section that writes a branch's Local Branch line through BranchItem.appendLocalBranch;
 * non-local refs write nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class HeadRefAppender implements RefTextAppender {
  private final BranchItem branch;

  HeadRefAppender(@NotNull BranchItem branch) {
    this.branch = branch;
  }

  @Override
  public void appendText(@NotNull MessageSink sink) {
    BranchItem.appendLocalBranch(branch.getRefInfo().getRef(), sink);
  }
}
