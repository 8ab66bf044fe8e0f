/*
 * Walks nodes by index and passes rebase-group and rebase-child marks from each node to the nodes
 * that CommitNet.walkFrom reaches from it. On a node's first visit, its marks also pick up
 * whatever its incoming refs imply. limit starts at the start index and drops to the lowest index
 * whose marks changed. process returns true while the current key stays above limit.
 */
package norterex;

import java.util.List;

class Rewinder implements IndexedNodeVisitor {
  private final VisitTracker visited;
  final boolean followReferences;
  final int startIndex;
  private int limit;
  final CommitNet owner;

  Rewinder( CommitNet owner, int startKey, boolean followReferences ) {
    this.owner = owner;
    this.startIndex = startKey;
    this.followReferences = followReferences;
    this.limit = startIndex;
    this.visited = new VisitTracker( this.owner.nodeData.getNodeCount() );
  }

  @Override
  public boolean process( final int key, final Node node ) {
    this.owner.counters.processedCount++;
    // The node itself inherits no marks, so only its own refs can set them here.
    this.visit( node, false, false );

    final boolean passRebaseGroup = this.owner.nodeData.isRebaseGroup( node );
    final boolean passRebaseChild = this.owner.nodeData.isRebaseChild( node );

    // Lowers the limit to the smallest child index whose marks changed
    CommitNet.walkFrom( node, this.owner.nodeData, ch -> {
      int chKey = ch.getIndex();

      // Entries with index -1 are neither visited nor allowed to lower limit.
      if( chKey == -1 )
        return;

      if( Rewinder.this.visit( ch, passRebaseGroup, passRebaseChild ) )
        Rewinder.this.limit = Math.min( Rewinder.this.limit, chKey );
    } );

    // Example: with limit 10, a changed child at index 5 lowers limit to 5 while processing key 8,
    // so 8 > 5 returns true; key 5 later returns false.
    return key > this.limit;
  }

  private boolean visit( Node node, boolean isRebaseGroup, boolean isRebaseChild ) {
    boolean firstVisit = this.visited.markVisited( node.getIndex() );

    if( firstVisit ) {
      List incomingRefs = this.owner.nodeData.getIncomingRefs( node );
      // Refs are consulted only on the first visit, and |= still calls hasRelevantRef when the
      // flag is already true; later visits rely on the inherited flags alone.
      isRebaseGroup |= CommitNet.hasRelevantRef( incomingRefs, true, false, false,
                                                 this.owner.lastRefDatabase, this.followReferences );
      isRebaseChild |= CommitNet.hasRelevantRef( incomingRefs, false, true, true,
                                                 this.owner.lastRefDatabase, this.followReferences );
    }

    boolean hiddenGroup = this.owner.nodeData.updateRebaseGroup( node, isRebaseGroup, firstVisit );
    boolean hiddenChild = this.owner.nodeData.updateRebaseChild( node, isRebaseChild, firstVisit );

    // Both updates have already run, so the result is true when either one returned true.
    return hiddenGroup | hiddenChild;
  }
}
