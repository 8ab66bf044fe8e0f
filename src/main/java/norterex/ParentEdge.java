/*
 * Edge to one parent together with its position; equality and hash go by the parent's identity
 * alone, so the index and the selected flag are ignored.
 */
package norterex;

class ParentEdge {
  final GraphNode2 parent;
  final int index;
  boolean selected;

  protected ParentEdge(final GraphNode2 parent, final int parentIndex) {
    this.parent = parent;
    this.index = parentIndex;
  }

  @Override
  public int hashCode() {
    return parent.hashCode();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj.getClass() != ParentEdge.class) {
      return false;
    }

    final ParentEdge p = (ParentEdge)obj;
    return parent == p.parent;
  }
}
