package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;

/**
 * Data structure for every commit hash of history graph
 */
class GraphNode2 {
  final UnionNode ownNode = new UnionNode(this);
  final List parentEdges;
  final CommitId commit;
  final List children = new ArrayList();
  final List parentNodes = new ArrayList();
  /**
   * Must be replaced before the first add, because the shared empty set cannot be added to.
   */
  Set pendingParents = Collections.emptySet(); // Parents whose tree parent is this node; shared empty set until the first one is added
  int order;
  GraphNode2 treeParent;
  MergeLevel mergeLevel;
  boolean matches;
  boolean matchPath;
  boolean compressed;
  boolean ready;
  boolean queued;
  TopoNode sourceResult;
  TopoNode result;

  protected GraphNode2(CommitId commit) {
    // -1 until the commit itself is added; addParent asserts it has been set.
    this.order = -1;
    this.commit = commit;
    // Capacity 1, since most commits have a single parent.
    this.parentEdges = new ArrayList(1);
  }

  @Override
  public String toString() {
    return (matchPath ? "*" : " ")
    + " " + (matches ? "m" : " ")
    + " " + commit;
  }

  /**
   * Links this node to the given parent and makes this node the parent's tree parent if its merge level is greater.
   * @param parentIndex is equal to parentEdges.size()
   */
  protected void addParent(final GraphNode2 parent, final int parentIndex) {
    Assertions.isTrue(parentEdges.size() == parentIndex);
    // The child's order must already be set, because it becomes part of the merge path for
    // non-first parents.
    Assertions.isTrue(this.order != -1);

    parentEdges.add(new ParentEdge(parent, parentIndex));
    parentNodes.add(parent.ownNode);
    parent.children.add(this);

    // Merge level maintained using merge path (list of merges on path to root)
    // compared lexicographically
    final MergeLevel candidateLevel = parentIndex == 0 ? Assertions.notNull(mergeLevel) : MergeLevel.append(mergeLevel, order);
    if (parent.treeParent == null) {
      Assertions.isTrue(parent.mergeLevel == null);
    } else {
      // The parent keeps its current tree parent unless the new level is strictly greater.
      if (!MergeLevel.isGreater(candidateLevel, parent.mergeLevel)) {
        return;
      }

      // The parent moves to this node, so the previous tree parent no longer waits on it.
      parent.treeParent.pendingParents.remove(parent);
    }
    parent.treeParent = this;
    parent.mergeLevel = candidateLevel;
    if (pendingParents == null || pendingParents == Collections.emptySet()) {
      pendingParents = TopoGraphBuilder.createSet(1, null);
    } else {
      pendingParents = TopoGraphBuilder.createSet(pendingParents.size() + 1, pendingParents);
    }
    pendingParents.add(parent);
  }
}
