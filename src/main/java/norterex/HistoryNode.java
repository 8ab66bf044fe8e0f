package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * SVN history of some Git commits: revision ranges of paths under one repository root.
 */
public final class HistoryNode {
  /** A path and the revisions start..end it covers. */
  public record Segment(@NotNull String path, long start, long end) {
  }

  private final String rootPath;
  private final List<Segment> segments;

  HistoryNode(@NotNull String rootPath, @NotNull List<Segment> segments) {
    this.rootPath = rootPath;
    this.segments = segments;
  }

  /** @return the history of both; null when both are null */
  @Nullable
  public static HistoryNode merge(@Nullable HistoryNode a, @Nullable HistoryNode b) {
    if (a == null || b == null) {
      return a != null ? a : b;
    }
    final List<Segment> all = new ArrayList<>(a.segments);
    for (Segment segment : b.segments) {
      if (!all.contains(segment)) {
        all.add(segment);
      }
    }
    return new HistoryNode(a.rootPath, all);
  }


}
