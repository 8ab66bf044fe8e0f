package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The data a {@link CommitNet} keeps per node: the node at each index, the refs on it, its
 * inbound (reachable from a local branch) and outbound (reachable from a remote branch or push
 * ref) flags and the {@link RefEdge}s passing it. Nodes are visited from the highest index down,
 * and a node's related nodes are its parents, which have lower indexes.
 */
final class NodeData {

	/**
	 * Receives the nodes reached by a {@link ParentWalker}; false stops the walk.
	 */
	interface NodeStep {
		boolean visit(@NotNull Node node, int index, @Nullable CommitId commit);
	}

	/**
	 * A node of the node data with its number of parents.
	 */
	static final class Entry {
		@NotNull
		final Node node;

		Entry(@NotNull Node node) {
			this.node = node;
		}

		public int getDegree() {
			return node.getParentNodes().size();
		}
	}

	/**
	 * Walks from a node to its parents.
	 */
	final class ParentWalker {
		public void walk(@NotNull Node start, @NotNull NodeStep step) {
			for (Node parent : (List<Node>) start.getParentNodes()) {
				if (!step.visit(parent, parent.getIndex(), parent.getCommitId())) {
					return;
				}
			}
		}
	}

	@NotNull
	private final CommitNet owner;
	private final List<Node> nodes = new ArrayList<>();
	private final Map<Node, List<RefName>> refs = new HashMap<>();
	private final Map<Node, Set<RefEdge>> inboundEdges = new HashMap<>();
	private final Map<Node, Set<RefEdge>> outboundEdges = new HashMap<>();
	private final Set<Node> inbound = new HashSet<>();
	private final Set<Node> outbound = new HashSet<>();
	private int nodeCount;
	@Nullable
	private CacheKey cacheKey;

	NodeData(int nodeCount, @NotNull CommitNet owner) {
		this.nodeCount = nodeCount;
		this.owner = owner;
	}

	/**
	 * Sizes the data for the node count of the cache. A different cache key drops all data, as
	 * the indexes then belong to another graph.
	 */
	void reset(int nodeCount, @NotNull CacheKey cacheKey) {
		if (this.cacheKey != null && !this.cacheKey.equals(cacheKey)) {
			nodes.clear();
			refs.clear();
			inboundEdges.clear();
			outboundEdges.clear();
			inbound.clear();
			outbound.clear();
		}
		this.cacheKey = cacheKey;
		this.nodeCount = nodeCount;
	}

	/** Stores the node at its index; nodes without an index are not stored. */
	void addNode(@NotNull Node node) {
		final int index = node.getIndex();
		if (index < 0) {
			return;
		}
		while (nodes.size() <= index) {
			nodes.add(null);
		}
		nodes.set(index, node);
		nodeCount = Math.max(nodeCount, index + 1);
	}

	int getNodeCount() {
		return nodeCount;
	}

	/** The highest index that may hold a node; -1 when there is none. */
	int getMaxIndex() {
		return nodes.size() - 1;
	}

	@Nullable
	Node getNode(int index) {
		return index >= 0 && index < nodes.size() ? nodes.get(index) : null;
	}

	@NotNull
	Entry getEntry(int index) {
		final Node node = getNode(index);
		Assertions.assertTrue(node != null);
		return new Entry(node);
	}

	@NotNull
	NodeData getGraph() {
		return this;
	}

	/**
	 * Passes the parents of the entry's node to the consumer, as long as it returns true.
	 */
	void visitChildren(@NotNull Entry entry, @NotNull ChildNodeConsumer consumer) {
		for (Node parent : (List<Node>) entry.node.getParentNodes()) {
			if (!consumer.consume(parent, 1, 0)) {
				return;
			}
		}
	}

	@NotNull
	ParentWalker getWalker() {
		return new ParentWalker();
	}

	/**
	 * Visits the stored nodes from the highest index down, as long as the visitor returns true.
	 */
	void forEachNode(@NotNull IndexedNodeVisitor visitor) {
		for (int i = getMaxIndex(); i >= 0; i--) {
			final Node node = nodes.get(i);
			if (node != null && !visitor.process(i, node)) {
				return;
			}
		}
	}

	/**
	 * Runs a {@link Rewinder} over the nodes from the highest index down; it stops the walk once
	 * no marks change below its start index.
	 */
	void rewind(@NotNull IndexedNodeVisitor rewinder) {
		forEachNode(rewinder);
	}

	@NotNull
	List<RefName> getRefs(@NotNull Node node) {
		return refs.getOrDefault(node, Collections.emptyList());
	}

	/** The refs pointing at the node, as seen by a rewind. */
	@NotNull
	List<RefName> getIncomingRefs(@NotNull Node node) {
		return getRefs(node);
	}

	void setRefs(@NotNull Node node, @NotNull List<RefName> nodeRefs) {
		if (nodeRefs.isEmpty()) {
			refs.remove(node);
		}
		else {
			refs.put(node, nodeRefs);
		}
	}

	@Nullable
	Set<RefEdge> getInboundEdges(@NotNull Node node) {
		return inboundEdges.get(node);
	}

	void setInboundEdges(@NotNull Node node, @Nullable Set<RefEdge> edges) {
		if (edges == null) {
			inboundEdges.remove(node);
		}
		else {
			inboundEdges.put(node, edges);
		}
	}

	@Nullable
	Set<RefEdge> getOutboundEdges(@NotNull Node node) {
		return outboundEdges.get(node);
	}

	void setOutboundEdges(@NotNull Node node, @Nullable Set<RefEdge> edges) {
		if (edges == null) {
			outboundEdges.remove(node);
		}
		else {
			outboundEdges.put(node, edges);
		}
	}

	/** Reachable from a local branch. */
	boolean isInbound(@NotNull Node node) {
		return inbound.contains(node);
	}

	/** Reachable from a remote branch or a push ref. */
	boolean isOutbound(@NotNull Node node) {
		return outbound.contains(node);
	}

	/** The inbound flag, as a rewind names it. */
	boolean isRebaseGroup(@NotNull Node node) {
		return isInbound(node);
	}

	/** The outbound flag, as a rewind names it. */
	boolean isRebaseChild(@NotNull Node node) {
		return isOutbound(node);
	}

	/**
	 * On a node's first visit of a rewind the flag is set to the value; later visits only add
	 * to it. Returns whether the flag changed.
	 */
	boolean updateRebaseGroup(@NotNull Node node, boolean value, boolean firstVisit) {
		return update(inbound, node, value, firstVisit);
	}

	/** Like {@link #updateRebaseGroup}, for the outbound flag. */
	boolean updateRebaseChild(@NotNull Node node, boolean value, boolean firstVisit) {
		return update(outbound, node, value, firstVisit);
	}

	private static boolean update(@NotNull Set<Node> flagged, @NotNull Node node, boolean value, boolean firstVisit) {
		final boolean was = flagged.contains(node);
		final boolean now = firstVisit ? value : was || value;
		if (now) {
			flagged.add(node);
		}
		else {
			flagged.remove(node);
		}
		return now != was;
	}
}
