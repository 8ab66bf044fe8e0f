/*
 * Runs one scan limited to a given set of paths and keeps what the scan reported for them. collect
 * first asserts that the scanner's path matcher includes every path for both values of its flag.
 * It then scans with a PathStatusCollector that keeps only events for those paths, and it stores
 * the matched paths together with a StatusEntry map and a SubmoduleStatus map keyed by path. A
 * path the scan never reports is absent from getPaths and gives null from both getters.
 */
package norterex;

import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class StatusSnapshot {

  // ~ Instance fields ========================================================

  private final Set paths;
  private final Map statusByPath;
  private final Map conflictByPath;

  // ~ Static methods =========================================================

  public static StatusSnapshot collect(StatusScanner scanner,
                                       Set paths) {
    ChangeChecker statusMatcher = scanner.getPathMatcher();
    Iterator iterator = paths.iterator();

    while (iterator.hasNext()) {
      RepoPath path = (RepoPath) iterator.next();
      Assertions
          .assertTrue(statusMatcher.isIncluded(path, false)
                  && statusMatcher.isIncluded(path, true));
    }

    // The listener receives a copy of the requested paths as its filter, so the caller's set is
    // not passed on.
    Set stillMissing = new HashSet(paths);
    Set matchedPaths = new HashSet();
    Map statusByPath = new HashMap();
    Map conflictByPath = new HashMap();
    scanner
        .scan(statusMatcher,
                    new PathStatusCollector(CommitFilter.ALL,
                                            stillMissing, matchedPaths,
                                            statusByPath,
                                            conflictByPath));
    return new StatusSnapshot(matchedPaths,
                               statusByPath, conflictByPath);
  }

  // ~ Constructors ===========================================================

  private StatusSnapshot(Set paths,
                         Map statusByPath,
                         Map conflictByPath) {
    this.paths = paths;
    this.statusByPath = statusByPath;
    this.conflictByPath = conflictByPath;
  }

  // ~ Methods ================================================================

  public Set getPaths() {
    // Returns a read-only view of the matched paths; the maps are reachable only through the
    // per-path getters.
    return Collections.unmodifiableSet(this.paths);
  }

  public StatusEntry getStatus(RepoPath path) {
    // This returns null for a path that received no StatusEntry, for example a path reported only
    // as a nested repository.
    return (StatusEntry) this.statusByPath.get(path);
  }

  public SubmoduleStatus getConflict(RepoPath path) {
    return (SubmoduleStatus) this.conflictByPath.get(path);
  }

}
