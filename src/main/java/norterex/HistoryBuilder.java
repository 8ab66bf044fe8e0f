package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Collects the revision ranges of a {@link HistoryNode}.
 */
public final class HistoryBuilder {
  private final String rootPath;
  private final List<HistoryNode.Segment> segments = new ArrayList<>();

  public HistoryBuilder(@NotNull String rootPath) {
    this.rootPath = rootPath;
  }

  /** Adds path at the revisions start..end, a path relative to the root. */
  public void add(@NotNull String path, long start, long end) {
    segments.add(new HistoryNode.Segment(path, start, end));
  }

  @NotNull
  public HistoryNode build() {
    return new HistoryNode(rootPath, new ArrayList<>(segments));
  }
}
