package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The SVN history of a set of branch heads; empty when none of them came from SVN.
 */
public final class SvnHistoryTree {
  @Nullable
  private final HistoryNode root;

  private SvnHistoryTree(@Nullable HistoryNode root) {
    this.root = root;
  }

  public static SvnHistoryTree of(@Nullable HistoryNode root) {
    return new SvnHistoryTree(root);
  }


}
