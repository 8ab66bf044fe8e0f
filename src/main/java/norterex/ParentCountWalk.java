/*
 * A CommitWalkBase that answers each key's parent count from the commit info commitInfo holds for
 * its id; the collection and visitor go to the base.
 */
package norterex;

import java.util.Collection;

class ParentCountWalk extends CommitWalkBase {
  final CommitLookup commitInfo;
  
  ParentCountWalk(final Collection collection, final WalkVisitor walkVisitor, final CommitLookup commitInfo) {
    super(collection, walkVisitor);
    this.commitInfo = commitInfo;
  }
  
  @Override
  protected int countParents(final CommitKey commitKey) {
    return this.commitInfo.get(commitKey.getId()).getParentCount();
  }
}
