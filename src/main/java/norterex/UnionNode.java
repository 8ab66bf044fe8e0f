package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Node of a union-find structure over commits; holds the edges of the commits merged into it
 */
class UnionNode {
  final GraphNode2 node;
  /**
   * Edges of all commits merged into this node; meaningful only on the representative.
   */
  List items = new ArrayList();
  UnionNode parent;

  public static UnionNode createRoot() {
    // The only node with a null commit; it is its own parent.
    final UnionNode result = new UnionNode((GraphNode2)null);
    result.parent = result;
    result.items = new ArrayList();
    return result;
  }

  public UnionNode(final GraphNode2 node) {
    this.node = node;
    // parent == this marks the representative of its set.
    parent = this;
  }

  @Override
  public String toString() {
    final GraphNode2 parentNode = parent.node;
    return (!Objects.equals(parentNode, node) ? node.commit + " --> " : "") + (parentNode != null ? parentNode.commit : "<null>");
  }
}
