package norterex;

/**
 * Visits the nodes of the node data in index order; the walk goes on while {@link #process}
 * returns true.
 */
interface IndexedNodeVisitor {

  /**
   * @return true to go on with the next node, false to stop the walk
   */
  boolean process(int key, Node node);
}
