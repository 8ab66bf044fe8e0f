/*
 * Adapts a NodeConsumer to ChildNodeConsumer: each node is reduced to its commit id, depth and
 * flags are dropped, and the consumer's answer is returned.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

class NodeConsumerAdapter implements ChildNodeConsumer {
  final NodeConsumer consumer;
  final NetContext owner;

  NodeConsumerAdapter( NetContext owner, NodeConsumer consumer ) {
    this.owner = owner;
    this.consumer = consumer;
  }

  @Override
  public boolean consume( @NotNull Node node, int depth, int flags ) {
    return this.consumer.consume( node.getCommitId() );
  }
}
