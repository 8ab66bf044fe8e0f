package norterex;

/**
 * Takes the nodes of a cache walk into the node data of a {@link CommitNet} and counts them. The
 * walk goes on above the lowest index whose refs changed, over nodes not taken yet, and over
 * everything when it walks the entire cache.
 */
class NodeCounter implements IndexedNodeVisitor {
  final CommitNet owner;
  private final MutableInt nodesWalked;
  private final MutableInt minIndex;
  private final MutableBoolean entireCache;

  NodeCounter( CommitNet owner, MutableInt nodesWalked, MutableInt minIndex, MutableBoolean entireCache ) {
    this.owner = owner;
    this.nodesWalked = nodesWalked;
    this.minIndex = minIndex;
    this.entireCache = entireCache;
  }

  @Override
  public boolean process( int key, Node node ) {
    final boolean known = this.owner.nodeData.getNode( key ) == node;
    if( !this.entireCache.get() && key < this.minIndex.get() && known )
      return false;

    this.nodesWalked.increment();
    this.owner.nodeData.addNode( node );
    return true;
  }
}
