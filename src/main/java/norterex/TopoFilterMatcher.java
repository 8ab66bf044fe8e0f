/*
 * Decides whether a commit matches the filter pattern in the columns that were enabled when it was
 * built, and supplies the key and graph walker for that filter. matches tries the cheap string
 * columns first and ends the else-if chain at the first hit, so the file-name and file-content
 * diffs run only when nothing earlier in the chain matched. Graph building is delegated to the
 * owning TopoFilter, so its current always-include-merges setting decides which builder is used.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class TopoFilterMatcher implements CommitMarker {

  final String name;
  final ColumnSet columns;
  final boolean matchRef;
  final FileMatcher pattern;
  final boolean matchAuthor;
  final boolean matchCommitter;
  final boolean matchMessage;
  final boolean matchId;
  final boolean matchFile;
  final boolean matchContent;
  final TopoFilter owner;

  TopoFilterMatcher(
      TopoFilter filter,
      String filterText,
      ColumnSet columns,
      boolean matchRef,
      FileMatcher pattern,
      boolean matchAuthor,
      boolean matchCommitter,
      boolean matchMessage,
      boolean matchId,
      boolean matchFile,
      boolean matchContent) {

    this.owner = filter;
    this.name = filterText;
    this.columns = columns;
    this.matchRef = matchRef;
    this.pattern = pattern;
    this.matchAuthor = matchAuthor;
    this.matchCommitter = matchCommitter;
    this.matchMessage = matchMessage;
    this.matchId = matchId;
    this.matchFile = matchFile;
    this.matchContent = matchContent;
  }

  @Override
  @NotNull
  public FilterKey getKey() {
    // Two matchers built from the same filter text and a column set with the same id produce equal
    // keys.
    return new FilterKey(name, columns.getId());
  }

  @Override
  public boolean matches(@NotNull Commit commit, @NotNull RefCommits refCommits, CommitFilter cancel) {
    final CommitId commitId = commit.getCommitId();
    if (TopoFilter.LOG.isDebugEnabled()) {
      TopoFilter.LOG.debug("Checking " + commitId);
    }
    // A commit without an id never matches, and no column is checked for it.
    if (commitId == null) {
      return false;
    }

    boolean match = false;
    if (matchRef && TopoFilter.matchesAnyRef(commit.getRefs(), pattern)) {
      match = true;
    }

    // The order follows cost: author, committer, message, hash and mapped id are string checks,
    // while file names need a tree diff walk and contents additionally read and diff blobs.
    if (matchAuthor
        && TopoFilter.matchesAnyString(commit.getAuthorEmail(), commit.getAuthorName(), pattern)) {
      match = true;
    } else if (matchCommitter
        && TopoFilter.matchesAnyString(
            commit.getCommitterEmail(), commit.getCommitterName(), pattern)) {
      match = true;
    } else if (matchMessage && ColumnBuilder.matchesText(commit.getMessage(), pattern)) {
      match = true;
    } else if (matchId && ColumnBuilder.matchesText(commitId.getHash(), pattern)) {
      match = true;
    } else if (matchId && TopoFilter.matchesMappedId(owner.commitIndex, commit, pattern)) {
      match = true;
    } else if (matchFile && TopoFilter.matchesFileNames(commit, refCommits, pattern, cancel)) {
      match = true;
    } else if (matchContent && TopoFilter.matchesFileContents(commit, refCommits, pattern, cancel)) {
      match = true;
    }

    if (TopoFilter.LOG.isDebugEnabled()) {
      TopoFilter.LOG.debug(" ... " + (match ? "matching" : "not-matching"));
    }

    return match;
  }

  @Override
  @NotNull
  public Walker createWalker(@NotNull NodeCopier copier, @NotNull NodeMatcher matcher, @NotNull CommitSink sink) {
    final CommitWalk walk = new CommitWalk(copier, matcher, sink);
    // The walker pairs the new walk with a builder made by the owner, given no graph context and
    // default options.
    return new GraphBuilderWalker(createBuilder(null, walk, GraphOptions.defaults()), walk);
  }

  public GraphBuilder createBuilder(GraphContext c, CommitWalk w, GraphOptions o) {
    return owner.createBuilder(c, w, o);
  }

  @Override
  public String toString() {
    return pattern.toString();
  }
}
