/*
 * Exposes a CommitNet's state through CommitMapper by reading the owner's ref snapshots, commit
 * sets and node data directly. The two set getters return unmodifiable views, so callers see later
 * changes to the owner's sets but cannot modify them. Several methods are aliases: isPushed reads
 * the same mark as isVisible, countParents returns getDegree, and forEachParent goes through
 * consumeChildren.
 */
package norterex;

import java.util.Collections;
import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class NetContext implements CommitMapper {
  final CommitNet owner;

  NetContext( CommitNet owner ) {
    this.owner = owner;
  }

  @Override
  @NotNull
  public RefDatabase getRoot() {
    return this.owner.lastRefs;
  }

  @Override
  @NotNull
  public RemoteTracking getStore() {
    return this.owner.lastRefDatabase;
  }

  @Override
  @NotNull
  public Set getAllNodes() {
    return Collections.unmodifiableSet( this.owner.headCommits );
  }

  @Override
  @Nullable
  public Node findNode( @NotNull CommitId key ) {
    // The stored value is narrowed to Node; any other type would throw ClassCastException.
    return ( Node )this.owner.nodes.getNode( key );
  }

  @Override
  @Nullable
  public RefInfo findEdge( @NotNull RefName refName ) {
    return ( RefInfo )this.owner.refInfos.get( refName );
  }

  @Override
  public int getDegree( @NotNull CommitKey node ) {
    return this.owner.nodeData.getEntry( node.getIndex() ).getDegree();
  }

  @Override
  public void consumeChildren( @NotNull CommitKey node, @NotNull NodeConsumer consumer ) {
    // Children arrive as Nodes, and NodeConsumerAdapter turns each one into its commit id for the
    // consumer.
    this.owner.nodeData.getGraph().visitChildren( this.owner.nodeData.getEntry( node.getIndex() ),
                                     new NodeConsumerAdapter( this, consumer ) );
  }

  @Override
  public boolean isVisible( @NotNull CommitKey node ) {
    // The cast means a CommitKey that is not a Node fails here.
    return this.owner.nodeData.isRebaseChild( ( Node )node );
  }

  @Override
  public CommitId getHead() {
    return this.owner.lastRefs.getHeadCommit();
  }

  @Override
  @Nullable
  public CommitId findKey( @NotNull RefName refName ) {
    return this.owner.lastRefs.resolve( refName );
  }

  @Override
  @NotNull
  public Set getVisited() {
    return Collections.unmodifiableSet( this.owner.orphanCommits );
  }

  @Override
  public void traverse( @NotNull Set firstParentsOnly, @NotNull ResultVisitor visitor ) {
    // The lambda forwards each node and context to the visitor and returns the visitor's boolean.
    this.owner.processNodes( firstParentsOnly, ( node, context ) -> visitor.process( node, context ) );
  }

  @Override
  public int getSize() {
    return this.owner.nodeData.getNodeCount();
  }

  @Override
  public boolean isPushed( @NotNull CommitKey node ) {
    // Pushed means reachable from a remote branch or push ref, the same mark isVisible reads.
    return isVisible( node );
  }

  @Override
  public int countParents( @NotNull CommitKey node ) {
    return getDegree( node );
  }

  @Override
  public void forEachParent( @NotNull CommitKey node, @NotNull Predicate<CommitId> consumer ) {
    // The method reference adapts the Predicate to NodeConsumer.
    consumeChildren( node, consumer::test );
  }
}
