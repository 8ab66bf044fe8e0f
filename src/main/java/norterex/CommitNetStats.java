/*
 * Mutable package-visible holder for a line and column range, a hash and four counters.
 */
package norterex;

public class CommitNetStats {
  int startLine;
  int endLine;
  long hash;
  int startColumn;
  int endColumn;
  int processedCount;
  int rebuildCount;
  int entireCacheCount;
  int edgeUpdateCount;
}
