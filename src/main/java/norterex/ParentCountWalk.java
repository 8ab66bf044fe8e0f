package norterex;

import java.util.Collection;

class ParentCountWalk extends CommitWalkBase {
  final CommitInfo commitInfo;
  
  ParentCountWalk(final Collection collection, final WalkVisitor walkVisitor, final CommitInfo commitInfo) {
    super(collection, walkVisitor);
    this.commitInfo = commitInfo;
  }
  
  /**
   * The parent count comes from commitInfo for the commit's id.
   */
  @Override
  protected int countParents(final CommitKey commitKey) {
    return this.commitInfo.get(commitKey.getId()).getParentCount();
  }
}
