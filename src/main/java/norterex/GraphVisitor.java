/*
 * Handles each commit of a history walk: gets its node, stores its commit info, marks PATH when
 * the mapper reports it visible, links the ids from consumeChildren as its parents, then pushes
 * its flags to its ancestors.
 */
package norterex;

class GraphVisitor implements ResultVisitor {
    final TrackingGraph graph;
    final RefInfoSource resolver;
    final FlagSet flags;
    final int limit;
    private int count;

    GraphVisitor(TrackingGraph graph, RefInfoSource resolver, FlagSet flags, int limit) {
        this.graph = graph;
        this.resolver = resolver;
        this.flags = flags;
        this.limit = limit;
    }

    @Override
    public boolean process(@org.jetbrains.annotations.NotNull CommitKey key, @org.jetbrains.annotations.NotNull CommitMapper commitMapper) {
		graph.processedCount ++;
        CommitId id = key.getId();
        GraphNode3 node = graph.nodeFor(id);
        node.refInfo = resolver.getHeadRef(id);
	    if (commitMapper.isVisible(key)) {
			node.flags.add(NodeFlag.PATH);
		}
        if (node.flags.containsAll(flags)) {
            count ++;
        }
        // Returning false once limit nodes hold all the count flags stops the walk before this
        // commit is linked.
        if (count >= limit) {
            return false;
        }
        commitMapper.consumeChildren(key, childId -> {
			node.linkParent(graph.nodeFor(childId));
			return true;
		});
        TrackingGraph.propagate(node);
        return true;
    }
}
