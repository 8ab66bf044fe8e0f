/*
 * Defines a log-graph filter with seven searchable columns and, when given a pattern, builds a
 * TopoFilterMatcher over the enabled columns. The static helpers do the actual matching on refs,
 * author and committer strings, the mapped id, changed file names and file contents, the last two
 * by walking the diff from the commit's first parent with a callback that sets a shared flag.
 * createBuilder picks the graph builder from the alwaysIncludeMerges flag, and changing that flag
 * calls invalidate.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;

import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import lombok.SneakyThrows;

import org.eclipse.jgit.diff.RawText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Log graph filter that marks the commits matching a {@link FileMatcher} in the enabled columns.
 */
public class TopoFilter extends AbstractFilter {

  static final Logger2 LOG = LogFactory.getLogger("norterex.log.graph.filter");
  private static final Charset CHARSET = StandardCharsets.UTF_8;
  private static final PropDescBase ALWAYS_INCLUDE_MERGES_PROP = new TopoFilterProp();

  /**
   * Index used to look up the mapped id of a commit.
   */
  final SvnSupport commitIndex = new SvnSupport();

  /**
   * Whether the topological graph builder is used instead of the plain one.
   */
  private boolean alwaysIncludeMerges;
  /**
   * Null until setPattern receives both a filter text and a pattern; getMatcher hands it out
   * unchanged, including null.
   */
  private CommitMarker matcher;

  /**
   * Constructs a TopoFilter.
   *
   * @param columns the columns to add to the filter.
   */
  public TopoFilter(@NotNull ColumnSet columns, boolean m) {
    super(columns);
    alwaysIncludeMerges = m;
  }

  @Override
  protected void defineColumns(ColumnSet columns) {
    // The first five columns share the same flags; file and content, the two whose titles mark
    // them as expensive, are added with both flags false.
    columns.addColumn("author", true, true);
    columns.addColumn("committer", true, true);
    columns.addColumn("message", true, true);
    columns.addColumn("ref", true, true);
    columns.addColumn("id", true, true);
    columns.addColumn("file", false, false);
    columns.addColumn("content", false, false);
  }

  @Override
  protected void createColumns(ColumnBuilder builder, ColumnSet columns) {
    builder.addColumn(new Column("Author", "author", columns, builder));
    builder.addColumn(new Column("Committer", "committer", columns, builder));
    builder.addColumn(new Column("Message", "message", columns, builder));
    builder.addColumn(new Column("Branches and Tags", "ref", columns, builder));
    builder.addColumn(new Column("ID", "id", columns, builder));
    builder.addColumn(new Column("File (expensive)", "file", columns, builder));
    builder.addColumn(
        new Column("File Content (very expensive)", "content", columns, builder));
  }

  @Override
  protected void setPattern(
      @Nullable String filterText, @Nullable FileMatcher pattern, @NotNull ColumnSet columns) {
    // Each column's enabled state is read once here and frozen into the matcher's booleans, so
    // enabling or disabling a column later only takes effect after another setPattern call.
    if (pattern != null && filterText != null) {
      final boolean matchRef = columns.isColumnEnabled("ref");
      final boolean matchAuthor = columns.isColumnEnabled("author");
      final boolean matchContent = columns.isColumnEnabled("content");
      final boolean matchCommitter = columns.isColumnEnabled("committer");
      final boolean matchFile = columns.isColumnEnabled("file");
      final boolean matchMessage = columns.isColumnEnabled("message");
      final boolean matchId = columns.isColumnEnabled("id");

      matcher =
          new TopoFilterMatcher(
              this,
              filterText,
              columns,
              matchRef,
              pattern,
              matchAuthor,
              matchCommitter,
              matchMessage,
              matchId,
              matchFile,
              matchContent);
    } else {
      matcher = null;
    }
  }

  /**
   * Creates a graph builder for the given parameters.
   *
   * @param w the configured walk instance.
   * @param o the current options instance.
   * @return the graph builder for the given parameters.
   */
  @Override
  public GraphBuilder createBuilder(GraphContext c, CommitWalk w, GraphOptions o) {
    // The topological builder also receives the current value of the always-include-merges
    // property, read anew on each call.
    if (alwaysIncludeMerges) {
      return new TopoGraphBuilder(c, o, w, ALWAYS_INCLUDE_MERGES_PROP.getValue());
    } else {
      return new PlainGraphBuilder(c, o, w);
    }
  }

  @Nullable
  public CommitMarker getMatcher() {
    return matcher;
  }

  public boolean getAlwaysIncludeMerges() {
    return alwaysIncludeMerges;
  }

  public void setAlwaysIncludeMerges(boolean f) {
    if (f == alwaysIncludeMerges) return;
    alwaysIncludeMerges = f;
    invalidate();
  }

  /**
   * True if any ref's name matches. An empty collection gives false. Every element must be
   * a RefEntry, or the cast fails.
   */
  static boolean matchesAnyRef(@NotNull Collection l, @NotNull FileMatcher matcher) {
    if (l.isEmpty()) {
      return false;
    }

    final Iterator it = l.iterator();
    while (it.hasNext()) {
      if (matcher.matches(((RefEntry) it.next()).getRefName().getName())) {
        return true;
      }
    }
    return false;
  }

  static boolean matchesAnyString(
      @Nullable String a, @Nullable String b, @NotNull FileMatcher matcher) {
    // Each string goes through ColumnBuilder.matchesText, and the second is checked only when the
    // first does not match.
    return ColumnBuilder.matchesText(a, matcher) || ColumnBuilder.matchesText(b, matcher);
  }

  static boolean matchesMappedId(SvnSupport index, Commit commit, FileMatcher pattern) {
    // A null commit name, or an index lookup that throws SvnException, counts as no match;
    // otherwise the looked-up id is converted with String.valueOf and matched.
    String id = commit.getName();
    if (id == null) {
      return false;
    }

    try {
      return pattern.matches(String.valueOf(index.lookup(id).getId()));
    } catch (SvnException e) {
      return false;
    }
  }

  static boolean matchesFileNames(
      @NotNull Commit commit,
      @NotNull RefCommits refCommits,
      @NotNull FileMatcher pattern,
      @NotNull CommitFilter cancel) {
    // The one-element array lets the callback report back through a final reference; the callbacks
    // only OR into it, so it can go from false to true but never back.
    boolean[] matchFound = {false};
    ChangeListener listener = new FileNameMatchCallback(matchFound, pattern, cancel);
    TreeDiffWalker walker = new TreeDiffWalker(refCommits, false, false);
    List parents = Assertions.nonNull(commit.getParents());
    // Only the first parent is diffed, so a merge is judged by what it changed relative to its
    // first parent, and a commit with no parents is diffed against an empty parent list.
    walker.walkToCommit(
        parents.size() > 0 ? parents.subList(0, 1) : Collections.emptyList(),
        Assertions.nonNull(commit.getCommitId()),
        listener);
    return matchFound[0];
  }

  static boolean matchesFileContents(
      @NotNull Commit commit,
      @NotNull RefCommits refCommits,
      @NotNull FileMatcher pattern,
      @NotNull CommitFilter cancel) {
    boolean[] matchFound = {false};
    ChangeListener listener =
        new ContentMatchCallback(refCommits, commit, matchFound, pattern, cancel);
    TreeDiffWalker walker = new TreeDiffWalker(refCommits, false, false);
    List parents = commit.getParents();
    walker.walkToCommit(
        parents.size() > 0 ? parents.subList(0, 1) : Collections.emptyList(),
        commit.getCommitId(),
        listener);
    return matchFound[0];
  }

  @SneakyThrows
  static boolean matchesTextLines(@NotNull byte[] content, @NotNull FileMatcher matcher) {
    // Binary content never matches; text is decoded as UTF-8 and read line by line, returning true
    // at the first matching line.
    if (RawText.isBinary(content)) {
      return false;
    }

    final BufferedReader r =
        new BufferedReader(
            new InputStreamReader(new ByteArrayInputStream(content), StandardCharsets.UTF_8));
    String line = r.readLine();
    while (line != null) {
      if (matcher.matches(line)) {
        return true;
      }
      line = r.readLine();
    }
    return false;
  }

  static boolean matchesDiffLines(
      @NotNull byte[] oldContent, @NotNull byte[] newContent, @NotNull FileMatcher matcher)
      throws IOException {
    // The formatted diff goes to a byte stream that is then dropped; ContentDiffMatcher overrides
    // formatEdits to check edited lines instead of writing them, so only the shared flag carries
    // the result.
    boolean[] matchFound = {false};

    // We use the diff formatter to iterate over all lines of interest.
    new ContentDiffMatcher(new HashMap(), matchFound, matcher)
        .format(
            new ByteArrayInputStream(oldContent),
            new ByteArrayInputStream(newContent),
            CHARSET.name(),
            new OutputStreamWriter(new ByteArrayOutputStream()));

    return matchFound[0];
  }

  static boolean matchesLineRange(TextData text, int begin, int end, FileMatcher pattern) {
    int x = begin;

    while (x <= end) {
      String line = new String(text.getLine(x).getBytes(), CHARSET);
      if (pattern.matches(line)) {
        return true;
      }
      ++x;
    }
    return false;
  }
}
