/*
 * Builds a commit graph around the head and a few refs, then answers queries over it. build
 * registers start commits with flags and walks history through a GraphVisitor that links parents
 * and pushes flags. It then fills in missing commit info, sorts the nodes child before parent and
 * numbers them by position. selectCommits follows first-parent chains from flagged nodes, and
 * findPath searches for a path from a commit to a root set. Both rely on sortedNodes and each
 * node's order, so they hold only on a graph returned by build.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.Nullable;

public class TrackingGraph {
	static final Logger2 LOG = LogFactory.getLog("norterex.tracking.graph");

	private final CommitId commit;
	private final RefName ref;
	private final RefName remoteRef;
	private final RefName mergeRef;
	private final RefName auxiliaryRef;
	private final RefName trackingRef;
	private final int limit;

	private final BisectRefs context;

	@org.jetbrains.annotations.NotNull
	private final RefMarker repoState;

	/**
	 * Maps each collected head ref, plus HEAD, to its commit; read by findCommit and getRefs.
	 */
	private final Map<RefName, CommitId> refToCommit = new HashMap<>();
	/**
	 * Union of every flag registerNode gave to any node; build derives the visitor's count flags
	 * from it.
	 */
	private final FlagSet flags = new FlagSet();
	private final List<GraphNode3> sortedNodes = new ArrayList<>(); // sorted from child to parent
	/**
	 * Node each flag was registered on through registerRef; each flag may be registered there at
	 * most once.
	 */
	private final Map<NodeFlag, GraphNode3> flagToNode = new HashMap<>();
	private final Map<CommitId, GraphNode3> commitToNode = new HashMap<>(); // all nodes, indexed by commit id
	/**
	 * Incremented by GraphVisitor once per processed commit.
	 */
	int processedCount;

	/**
	 * Returns null when the commit mapper has no head. With a branch, only its revision, or HEAD
	 * when the revision is not a RefName, is registered as LOCAL_REF. Without a branch, the ref,
	 * the remote ref (only when a ref is given), the tracking ref and the auxiliary ref each get
	 * their own flag. Every commit whose head info resolves is added as KNOWN, and the head commit
	 * is added as HIDDEN.
	 */
	public static TrackingGraph build(@Nullable RefName ref, @Nullable RefName remoteRef, @Nullable RefName mergeRef, @org.jetbrains.annotations.NotNull AuxiliaryRefResolver auxiliaryResolver, int limit, @org.jetbrains.annotations.NotNull RefDatabase refs, @org.jetbrains.annotations.NotNull CommitNet commitNet, @org.jetbrains.annotations.NotNull RefInfoSource refInfos, @Nullable GitFlowConfig gitFlowConfig, @Nullable MergeHeads branch, @org.jetbrains.annotations.NotNull CacheHandle cacheHandle, @org.jetbrains.annotations.NotNull RepoConfig repo) {
		List<CommitId> startCommits = new ArrayList<>();
		BisectRefs context;
		if (branch != null) {
			// A lambda cannot assign a local variable, so a one-element array carries the context
			// out of the read callback.
			final BisectRefs[] helper = new BisectRefs[1];
			cacheHandle.read(x -> helper[0] = BisectRefs.create(branch, cacheHandle, refs, repo));
			context = helper[0];
		} else {
			context = BisectRefs.empty();
		}

		// The task result is cast back; it is null when no head exists.
		return (TrackingGraph) commitNet.runTask(commitMapper -> {
			Set<CommitId> commits = resolveCommits(commitMapper, refInfos);
			RefName trackingRef = UpstreamResolver.resolve(ref, commitMapper, gitFlowConfig);
			RefName auxiliaryRef = auxiliaryResolver.getAuxiliaryRef(ref, gitFlowConfig);

			CommitId commit = commitMapper.getHead();
			if (commit == null) {
				return null;
			}

			RefMarker repoState = RefMarker.of(commitMapper);

			TrackingGraph graph = new TrackingGraph(commit, ref, remoteRef, mergeRef, auxiliaryRef, trackingRef, limit, context,
					repoState);
			if (branch != null) {
				BranchName branchName = branch.getRevision();
				graph.registerRef(branchName instanceof RefName ? (RefName) branchName : RefName.HEAD, NodeFlag.LOCAL_REF, startCommits,
						refs);
			} else {
				graph.registerRef(ref != null ? ref : RefName.HEAD, NodeFlag.LOCAL_REF, startCommits, refs);
				graph.registerRef(ref != null ? remoteRef : null, NodeFlag.REMOTE_REF, startCommits, refs);
				graph.registerRef(trackingRef, NodeFlag.FETCHED, startCommits, refs);
				graph.registerRef(auxiliaryRef, NodeFlag.ANCESTOR, startCommits, refs);
			}

			// Each resolvable commit becomes a start commit flagged KNOWN, so the walk starts from
			// all of them as well as from the refs.
			for (CommitId c: commits) {
				graph.registerNode(c, NodeFlag.KNOWN, startCommits);
			}

			List<HeadState> headStates = new ArrayList<>();
			RefUtil.collectHeads(refs, headStates, headStates, headStates, null);
			for (HeadState state: headStates) {
				graph.refToCommit.put(state.getRef(), state.getCommit());
			}
			// HEAD is put last, so it maps to the mapper's head even if collectHeads returned its
			// own HEAD entry.
			graph.refToCommit.put(RefName.HEAD, commit);

			graph.registerNode(commit, NodeFlag.HIDDEN, startCommits);

			// Nodes holding every registered flag except KNOWN count toward the limit; e.g. with
			// LOCAL_REF, REMOTE_REF and HIDDEN registered, a node must hold all three to count.
			FlagSet visibleFlags = FlagSet.without(graph.flags, NodeFlag.KNOWN);
			commitMapper.traverse(new HashSet<>(startCommits), new GraphVisitor(graph, refInfos, visibleFlags, limit));

			// Nodes reached only as parents were never processed by the visitor and have no
			// refInfo yet; the sort comparator below reads their timestamps, so they are filled
			// here.
			for (CommitId id: new HashSet<>(graph.commitToNode.keySet())) {
				GraphNode3 node = graph.commitToNode.get(id);
				if (node.refInfo == null) {
					node.refInfo = refInfos.getHeadRef(id);
				}
			}

			// count for each node how many children refer to it
			Collection<GraphNode3> graphNodes = new ArrayList<>(graph.commitToNode.values());
			// pending ends as the number of nodes that list this one as a parent; linkParent keeps
			// parents free of duplicates, so each edge counts once.
			for (GraphNode3 node: graphNodes) {
				for (GraphNode3 parent: node.parents) {
					parent.pending++;
				}
			}

			// topological sort: a node is emitted once all its children are, newest first
			Set<GraphNode3> nodes = new TreeSet<>((x, y) -> {
				// Timestamps are compared negated so newer commits come first; equal timestamps
				// fall back to the commit id, so the TreeSet does not treat distinct nodes as
				// duplicates.
				int diff = -VersionCompare.compare(x.refInfo.getTimestamp(), y.refInfo.getTimestamp());
				if (diff != 0) {
					return diff;
				}
				return VersionCompare.compare(x.commit.getId(), y.commit.getId());
			});
			// Only nodes that no other node names as a parent, such as the tips, seed the set.
			for (GraphNode3 node: graphNodes) {
				if (node.pending == 0) {
					nodes.add(node);
				}
			}

			// Each round removes the set's first node, appends it and releases the parents whose
			// last child has now been emitted, so children always get a lower position than their
			// parents.
			while (!nodes.isEmpty()) {
				Iterator<GraphNode3> it = nodes.iterator();
				GraphNode3 node = it.next();

				it.remove();
				graph.sortedNodes.add(node);

				for (GraphNode3 parent: node.parents) {
					parent.pending--;
					if (parent.pending == 0) {
						nodes.add(parent);
					}
				}
			}

			// Flags are pushed again over every edge in child-first order: by the time a node is
			// handled, all its children have given it their flags, so one pass reaches every
			// ancestor. When BuildFlags.VERIFY_FLAGS is set, checkFlags runs instead and changes
			// nothing.
			for (GraphNode3 node: graph.sortedNodes) {
				GraphNode3[] parents = node.parents;
				for (int index = 0; index < parents.length; index ++) {
					GraphNode3 parent = parents[index];
					if (BuildFlags.VERIFY_FLAGS) {
						checkFlags(node, parent, index == 0);
					} else {
						propagateFlags(node, parent, index == 0);
					}
				}
			}

			// Equal sizes mean every node was emitted; a cycle would leave nodes with pending
			// above zero.
			Assertions.assertTrue(graph.sortedNodes.size() == graphNodes.size());
			// order is the node's position in sortedNodes, used by findPath and getIndex.
			for (int order = 0; order < graph.sortedNodes.size(); order ++) {
				GraphNode3 node = graph.sortedNodes.get(order);
				node.order = order;
			}

			return graph;
		});
	}

	private TrackingGraph(@org.jetbrains.annotations.NotNull CommitId commit, @Nullable RefName ref, @Nullable RefName remoteRef, @Nullable RefName mergeRef, @Nullable RefName auxiliaryRef, @Nullable RefName trackingRef, int limit, @org.jetbrains.annotations.NotNull BisectRefs context, @org.jetbrains.annotations.NotNull RefMarker repoState) {
		this.commit = commit;
		this.ref = ref;
		this.remoteRef = remoteRef;
		this.mergeRef = mergeRef;
		this.auxiliaryRef = auxiliaryRef;
		this.trackingRef = trackingRef;
		this.limit = limit;
		this.context = context;
		this.repoState = repoState;
	}

	@org.jetbrains.annotations.NotNull
	public CommitId getCommit() {
		return commit;
	}

	@Nullable
	public RefName getRef() {
		return ref;
	}

	@Nullable
	public RefName getRemoteRef() {
		return remoteRef;
	}

	@Nullable
	public RefName getMergeRef() {
		return mergeRef;
	}

	@Nullable
	public RefName getAuxiliaryRef() {
		return auxiliaryRef;
	}

	@Nullable
	public RefName getTrackingRef() {
		return trackingRef;
	}

	public int getLimit() {
		return limit;
	}

	/**
	 * Returns the node for an id, creating and indexing it on the first request, so every edge to
	 * the same commit shares one node.
	 */
	GraphNode3 nodeFor(CommitId id) {
		GraphNode3 node = commitToNode.get(id);
		if (node == null) {
			node = new GraphNode3(id);
			commitToNode.put(id, node);
		}
		return node;
	}

	/**
	 * Seeds with the nodes registered for the given flags, then walks sortedNodes child first, and
	 * each reached node adds its first parent, so only first-parent chains from the seeds are
	 * followed. The filter picks which reached commits go in the result, but a node that fails it
	 * still extends its chain. The result is in sorted order. Flags that were never registered are
	 * skipped, and if none remain the result is empty.
	 */
	public List<CommitId> selectCommits(@org.jetbrains.annotations.NotNull Collection<NodeFlag> flags, @org.jetbrains.annotations.NotNull NodeFilter2 filter) {
		Set<CommitId> remainingCommits = new HashSet<>();
		for (NodeFlag flag: flags) {
			GraphNode3 node = flagToNode.get(flag);
			if (node != null) {
				remainingCommits.add(node.commit);
			}
		}

		Set<GraphNode3> remainingNodes = new HashSet<>();
		for (CommitId id: remainingCommits) {
			remainingNodes.add(Assertions.requireNonNull(commitToNode.get(id)));
		}

		List<CommitId> result = new ArrayList<>();

		// Parents sort after their children, so a first parent added here is still ahead in this
		// loop and will be reached.
		for (GraphNode3 node: sortedNodes) {
			if (!remainingNodes.contains(node)) {
				continue;
			}
			if (filter.matches(node)) {
				result.add(node.commit);
			}
			if (node.parents.length >= 1) {
				remainingNodes.add(node.parents[0]);
			}
		}

		return result;
	}

	/**
	 * Returns the path from start to the first root reached, start first and root last, or null
	 * when no root is reachable. Distance counts only steps through a non-first parent, so the
	 * path with the fewest such steps wins, and on ties the first one found is kept. start must be
	 * in the graph.
	 */
	@Nullable
	public List<CommitId> findPath(@org.jetbrains.annotations.NotNull CommitId start, @org.jetbrains.annotations.NotNull Collection<CommitId> roots) {
		// open is ordered by order, and children sort before parents, so a node is taken out only
		// after every child on the way to it has been expanded, which makes its step final. Adding
		// a node that is already present changes nothing.
		TreeSet<GraphNode3> open = new TreeSet<>((x, y) -> {
			Assertions.assertTrue(x == y || x.order != y.order);
			return Integer.compare(x.order, y.order);
		});
		GraphNode3 startNode = Assertions.requireNonNull(commitToNode.get(start));

		open.add(startNode);

		Map<GraphNode3, PathStep> stepMap = new HashMap<>();
		// The start's step has no parent, which ends the walk back when the result is built.
		stepMap.put(startNode, new PathStep());

		while (!open.isEmpty()) {
			GraphNode3 node = open.first();
			open.remove(node);

			if (roots.contains(node.commit)) {
				List<CommitId> branch = new ArrayList<>();
				GraphNode3 current = node;
				// Follows the recorded parent links from the root back to the start; the list is
				// then reversed.
				while (current != null) {
					branch.add(current.commit);
					current = stepMap.get(current).parent;
				}
				Collections.reverse(branch);
				return branch;
			}

			PathStep step = Assertions.requireNonNull(stepMap.get(node));
			GraphNode3[] parents = node.parents;
			for (int index = 0; index < parents.length; index ++) {
				GraphNode3 parent = parents[index];
				open.add(parent);

				// A first-parent step is free and any other parent costs one; e.g. start, then its
				// second parent, then that node's first parent gives distance 1.
				int newDistance = step.distance + (index == 0 ? 0 : 1);
				PathStep newStep = stepMap.get(parent);
				if (newStep == null) {
					newStep = new PathStep();
					stepMap.put(parent, newStep);
				}
				// A parent seen for the first time always takes this node; after that it switches
				// only for a strictly shorter distance.
				if (newStep.parent == null || newStep.distance > newDistance) {
					newStep.parent = node;
					newStep.distance = newDistance;
				}
			}
		}
		return null;
	}

	@org.jetbrains.annotations.NotNull
	public CommitInfo getRefInfo(@org.jetbrains.annotations.NotNull CommitId commit) {
		return Assertions.requireNonNull(commitToNode.get(commit)).refInfo;
	}

	public FlagSet getFlags() {
		return flags;
	}

	@Nullable
	public CommitId findCommit(@org.jetbrains.annotations.NotNull RefName branch) {
		return refToCommit.get(branch);
	}

	public Set<RefName> getRefs() {
		return new HashSet<>(refToCommit.keySet());
	}

	/**
	 * Position in sortedNodes, zero for the first node emitted; the commit must be in the graph.
	 */
	public int getIndex(CommitId commit) {
		return commitToNode.get(commit).order;
	}

	@org.jetbrains.annotations.NotNull
	public BisectRefs getContext() {
		return context;
	}

	@org.jetbrains.annotations.NotNull
	public RefMarker getRepoState() {
		return repoState;
	}

	/**
	 * Skips a null ref or one that resolves to no commit; otherwise it flags the node and records
	 * it in flagToNode, asserting that the flag had not been registered before.
	 */
	private void registerRef(@Nullable RefName ref, @org.jetbrains.annotations.NotNull NodeFlag flag, @org.jetbrains.annotations.NotNull List<CommitId> startCommits, @org.jetbrains.annotations.NotNull RefDatabase refs) {
		if (ref == null) {
			return;
		}

		CommitId id = refs.commitOf(ref);
		if (id == null) {
			return;
		}
		GraphNode3 node = registerNode(id, flag, startCommits);
		Assertions.assertTrue(flagToNode.put(flag, node) == null);
	}

	/**
	 * Adds id to startCommits once and sets the flag on its node and in the graph-wide set; a null
	 * id does nothing and returns null.
	 */
	@Nullable
	private GraphNode3 registerNode(@Nullable CommitId id, @org.jetbrains.annotations.NotNull NodeFlag flag, @org.jetbrains.annotations.NotNull List<CommitId> startCommits) {
		if (id == null) {
			return null;
		}
		if (!startCommits.contains(id)) {
			startCommits.add(id);
		}
		GraphNode3 node = nodeFor(id);
		node.flags.add(flag);
		flags.add(flag);
		return node;
	}

	/**
	 * Breadth-first push of flags toward ancestors. It stops at parents that gained nothing, and
	 * a node is handled again only after it gained flags.
	 */
	static void propagate(GraphNode3 node) {
		Set<GraphNode3> visitedNodes = new HashSet<>();
		List<GraphNode3> queue = new ArrayList<>();
		queue.add(node);
		while (!queue.isEmpty()) {
			GraphNode3 n = queue.remove(0);
			// A node queued twice before being handled runs only once.
			if (!visitedNodes.add(n)) {
				continue;
			}
			GraphNode3[] parents = n.parents;
			for (int index = 0; index < parents.length; index ++) {
				GraphNode3 p = parents[index];
				if (propagateFlags(n, p, index == 0)) {
					visitedNodes.remove(p);
					queue.add(p);
				}
			}
		}
	}

    /**
     * Copies flags from a child to a parent and reports whether the parent changed. A first-parent
     * edge carries every flag, while other edges carry only inherited ones; e.g. LOCAL_REF on a
     * merge reaches its first parent but not its second, while PATH reaches both.
     */
    private static boolean propagateFlags(GraphNode3 from, GraphNode3 to, boolean firstParent) {
        boolean modified = false;
        for (NodeFlag flag: NodeFlag.ALL) {
            if (from.flags.has(flag) && (firstParent || flag.inherited) && !to.flags.has(flag)) {
                to.flags.add(flag);
                modified = true;
            }
        }
        return modified;
    }

    /**
     * Visits the same cases propagateFlags would update, asserting on them instead of setting the
     * flag.
     */
    private static void checkFlags(GraphNode3 from, GraphNode3 to, boolean firstParent) {
        for (NodeFlag flag: NodeFlag.ALL) {
            if (from.flags.has(flag) && (firstParent || flag.inherited) && !to.flags.has(flag)) {
				Assertions.assertTrue(to.flags.has(flag));
            }
        }
    }

	/**
	 * Keeps each commit of the mapper whose head info lookup does not throw GitException; the
	 * returned info is discarded, and failures are only logged at debug level.
	 */
	private static Set<CommitId> resolveCommits(@org.jetbrains.annotations.NotNull CommitMapper commitMapper, @org.jetbrains.annotations.NotNull RefInfoSource headResolver) {
		Set<CommitId> commits = new HashSet<>();
		for (CommitId commit: commitMapper.getAllNodes()) {
			try {
				headResolver.getHeadRef(commit);
				commits.add(commit);
			} catch (GitException x) {
				LOG.debug(x::getMessage);
			}
		}
		return commits;
	}
}
