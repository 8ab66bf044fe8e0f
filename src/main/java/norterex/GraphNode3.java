/*
 * Commit graph node holding a commit id, its flags, its commit info and links in both directions.
 * linkParent appends to this node's parents and to the parent's children together, so the two
 * arrays stay mirrored, and it asserts that the link is new. pending and order are filled in by
 * the graph's sort.
 */
package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class GraphNode3 {
	final FlagSet flags = new FlagSet();
	final CommitId commit;
	CommitInfo refInfo;
	/**
	 * Index 0 is the first parent, which the flag rules handle differently from the others.
	 */
	GraphNode3[] parents = new GraphNode3[0];
	private GraphNode3[] children = new GraphNode3[0];
	int pending; // number of children not yet placed in the sorted order
	int order;

	protected GraphNode3(CommitId commit) {
		this.commit = commit;
	}

	final void linkParent(GraphNode3 node) {
		if (ListUtil.indexOf(parents, node) >= 0) {
			TrackingGraph.LOG.warn("Linking " + this + " to " + node + " which is already contained in parents");
		}
		Assertions.assertTrue(ListUtil.indexOf(parents, node) < 0);
		parents = Arrays.copyOf(parents, parents.length + 1);
		parents[parents.length - 1] = node;

		Assertions.assertTrue(ListUtil.indexOf(node.children, this) < 0);
		node.children = Arrays.copyOf(node.children, node.children.length + 1);
		node.children[node.children.length - 1] = this;
	}

	@Override
	public String toString() {
		return "[" + flags + "] " + commit;
	}

	public FlagSet getFlags() {
		return flags;
	}

	public CommitId getCommit() {
		return commit;
	}

	public List<GraphNode3> getChildren() {
		return children != null ? Arrays.asList(children) : Collections.emptyList();
	}
}
