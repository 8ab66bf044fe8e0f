package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tooltip section naming the remote repository whose HEAD points to the branch. Skipped when
 * there is none.
 */
final class RepositoryLabelAppender implements RefTextAppender {
  private final BranchItem branch;

  RepositoryLabelAppender(@NotNull BranchItem branch) {
    this.branch = branch;
  }

  @Override
  public void appendText(@NotNull MessageSink sink) {
    final RemoteName head = branch.getHead();
    if (head == null)
      return;

    sink.newLines(1);
    TooltipLabels.appendLabel("HEAD of Remote", sink);
    sink.append(head.getName());
  }
}
