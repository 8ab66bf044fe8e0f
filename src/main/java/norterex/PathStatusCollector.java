/*
 * Listener used by StatusSnapshot.collect that keeps only events whose path is in pathFilter. For
 * each such path it adds the path to matchedPaths and stores the StatusEntry or SubmoduleStatus
 * under it. The caller owns the collections and receives them filled in place. Change events are
 * not overridden here and are handled by FilteredStatusListener.
 */
package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

class PathStatusCollector extends FilteredStatusListener {

  // ~ Instance fields ========================================================

  final Set pathFilter;
  final Set matchedPaths;
  final Map statusByPath;
  final Map conflictByPath;

  // ~ Constructors ===========================================================

  PathStatusCollector(CommitFilter filter,
                      Set pathFilter,
                      Set matchedPaths,
                      Map statusByPath,
                      Map conflictByPath) {
    super(filter);
    this.pathFilter = pathFilter;
    this.matchedPaths = matchedPaths;
    this.statusByPath = statusByPath;
    this.conflictByPath = conflictByPath;
  }

  // ~ Methods ================================================================

  @Override
  public void onStatus(@NotNull StatusEntry entry) {
    RepoPath path = entry.getPath();
    // A second event for the same path replaces the stored entry, while matchedPaths, being a set,
    // keeps the path once.
    if (this.pathFilter.contains(path)) {
      this.matchedPaths.add(path);
      this.statusByPath.put(path, entry);
    }

  }

  @Override
  public void onOther(@NotNull SubmoduleStatus status) {
    RepoPath path = status.getPath();
    if (this.pathFilter.contains(path)) {
      this.matchedPaths.add(path);
      // Nested repository statuses go to their own map, so a path may have both a StatusEntry and
      // a SubmoduleStatus.
      this.conflictByPath.put(path, status);
    }

  }

}
