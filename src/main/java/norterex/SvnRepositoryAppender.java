/*
 * Tooltip section naming a branch's SVN repository. It writes nothing when the branch has no
 * SvnInfo or that info has no repository; otherwise it writes the label and the repository's
 * string form.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

final class SvnRepositoryAppender implements RefTextAppender {
  private final BranchItem branch;

  SvnRepositoryAppender(@NotNull BranchItem branch) {
    this.branch = branch;
  }

  @Override
  public void appendText(@NotNull MessageSink sink) {
    final SvnInfo svnInfo = this.branch.getSvnInfo();
    if (svnInfo == null)
      return;

    final SvnUrl repo = svnInfo.getRepository();

    if (repo != null) {
      TooltipLabels.appendLabel("SVN Repository", sink);
      sink.append(repo.toString());
    }
  }
}
