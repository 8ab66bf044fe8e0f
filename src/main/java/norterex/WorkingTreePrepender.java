/*
 * Hook given a commit list and a LogUpdater; NONE changes nothing and returns false.
 */
package norterex;

import java.util.List;

public interface WorkingTreePrepender {
  public static final WorkingTreePrepender NONE = (commits, logUpdater) -> false;

  public boolean prependWorkingTree(final List<Commit> commits, final LogUpdater logUpdater);
}
