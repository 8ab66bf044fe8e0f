/*
 * Keeps a commit graph's per-commit ref flags and per-branch divergence in step with the
 * repository's refs. Each update runs in a fixed order. First it loads and walks the node cache
 * inside the cache handle and diffs the new refs against the previous ones. Then it writes the
 * changed refs onto nodes, rewinds the inbound/outbound reachability flags from the lowest
 * affected index, and rebuilds the RefEdge counts and RefInfo summaries of local branches whose
 * RefState changed. Finally it collects head reflog commits. The nodes, node data, last refs,
 * remote tracking and known commits are shared state between these steps. The public entry points
 * are synchronized and must run on the event thread.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;
import com.miratra.q.core.prop.QPropDescB;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import lombok.SneakyThrows;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public class CommitNet {
	/**
	 * Gates the consistency checks at the end of update; unless set under this key, they are on
	 * only in development debug builds.
	 */
	static final boolean assertionsEnabled = Defaults.getBoolean("commit.graph.assertions", BuildFlags.isDevelopment() && BuildFlags.isDebug());
	private static final Logger2 log = LogFactory.getLogger("norterex.commitnet");
	private static final Logger2 statsLog = LogFactory.getLogger("norterex.statistics.commitnet");

	/**
	 * Read on every update; when its value differs from the previous update's, all derived state
	 * is cleared, because it decides which remote refs count toward the updatable flag.
	 */
	private static final PropDescBase ignoreMirrorRemotesProp = new @QPropDescB(
			key = "commitnet.ignoreMirrorRemotes", def = true, needsRestart = false,
			desc = "By default, NorteRex will ignore remote branches of 'mirror' remotes for evaluation of the 'pushable' state (and related states)."
	) IgnoreMirrorRemotesProp();

	public static boolean isIgnoreMirrorRemotes() {
		return ignoreMirrorRemotesProp.getValue();
	}

	/**
	 * @throws MissingCommitException If an entry of the collection can't be mapped, but is one of {@link CommitMapper#getVisited}.
	 */
	@SneakyThrows
	public static Set<CommitKey> mapCommits(@NotNull Collection<CommitId> ids, @NotNull CommitMapper mapper) {
		final var res = new HashSet<CommitKey>();
		for (var id : ids) {
			// Ids with no node are left out of the result, so it can be smaller than the input;
			// only an id the mapper has already visited is treated as an error.
			final var key = mapper.findNode(id);
			if (key != null) {
				res.add(key);
			} else if (mapper.getVisited().contains(id)) {
				throw new MissingCommitException(id);
			}
		}
		return res;
	}

	/**
	 * Counters for statistics (see {@link #update}).
	 */
	final CommitNetStats counters = new CommitNetStats();

	/**
	 * Commits of all refs and preview merge commits seen since the last reset.
	 */
	private final Set<CommitId> knownCommits = new HashSet<>();

	/**
	 * Per-ref computed state, keyed by ref.
	 */
	private final Map<RefName, RefState> refStates = new HashMap<>();

	/**
	 * Summary per ref, kept in sync with {@link #refStates} by {@link #updateDivergence}.
	 */
	final Map<RefName, RefInfo> refInfos = new HashMap<>();

	/**
	 * Data attached to nodes (reachability flags, refs, edges).
	 */
	NodeData nodeData;

	/**
	 * Node lookup by commit id. Maps each commit id in the net to its node.
	 */
	NodeMap nodes;

	/**
	 * Commits of nodes which may be reached by a walk without having an index.
	 */
	Set<CommitId> orphanCommits = new HashSet<>();

	/**
	 * The refs of the last {@link #update} call. Diffed against the next call to determine which commits changed refs.
	 */
	RefDatabase lastRefs;

	/**
	 * The cache key of the last invocation; if it has changed, the net is rebuilt from scratch.
	 */
	private CacheKey lastCacheKey;

	/**
	 * The {@link RemoteTracking} used by {@link #lastRefs}
	 */
	RemoteTracking lastRefDatabase = RemoteTracking.empty();

	/**
	 * Reflog commits of the head ref, collected since the last reset.
	 */
	Set<CommitKey> headCommits = Collections.emptySet();

	/**
	 * Result of the last cache load; a change causes a rebuild.
	 */
	private int lastResult = -1;

	/**
	 * The ignore-mirror-remotes setting of the last invocation; a change clears the state.
	 */
	private boolean lastIgnoreMirrors = ignoreMirrorRemotesProp.getValue();

	/**
	 * Starts empty: clearState sets up empty collections and a node map, and node data has zero
	 * slots until the first update resizes it to the cache's node count.
	 */
	public CommitNet() {
		clearState();
		nodeData = new NodeData(0, this);
	}

	@SuppressWarnings("unchecked")
	public synchronized <T> T runTask(@NotNull NetTask task) {
		ApplicationThread.assertEventThread();
		// The cast is unchecked, so the caller chooses T and a wrong choice only fails where the
		// caller uses the value; each task gets a fresh NetContext over this net.
		return (T) task.run(new NetContext(this));
	}

	/**
	 * Updates the net for the given refs and preview merge commits.
	 */
	public synchronized void update(@NotNull RefDatabase refs, @NotNull RemoteTracking refDatabase,
	                                @NotNull Set<CommitId> previewMergeCommits, @NotNull CacheHandle cacheHandle,
	                                @NotNull RepositoryAccess info, @NotNull NetListener netListener) {
		ApplicationThread.assertEventThread();

		// Each lap below times one phase for the statistics line at the end.
		final var timeTaken = new Stopwatch();

		final var ignoreMirrorRemotes = ignoreMirrorRemotesProp.getValue();
		if (ignoreMirrorRemotes != lastIgnoreMirrors) {
			// invalidate everything
			clearState();
		}
		lastIgnoreMirrors = ignoreMirrorRemotes;

		// Snapshot taken before adding, so newRefs holds only commits first seen in this call;
		// e.g. known {A,B}, ref commits {B,C}, preview {D} gives newRefs {C,D}.
		final var allKnownBefore = new HashSet<>(knownCommits);
		final var allRefs = ListUtil.union(refs.getCommits(), previewMergeCommits);
		knownCommits.addAll(allRefs);

		final var newRefs = allRefs.stream()
				.filter(it -> !allKnownBefore.contains(it))
				.collect(Collectors.toSet());

		// Mutable holders because the cache callback lambda can only capture effectively final
		// locals.
		final var nodesWalked = new MutableInt(0);
		final var entireCache = new MutableBoolean(false);
		final var needsReset = new MutableBoolean(false);
		final var changedRefs = new Holder<Pair2<Set<CommitId>, Set<RefName>>>();
		final var lastRefsHolder = new Holder<RefDatabase>();
		cacheHandle.execute(() -> {
			final var nodeNetCacheKey = cacheHandle.getCacheKey();
			final var result = cacheHandle.load(knownCommits, info, netListener);
			// Counts as an entire-cache walk only when the cache key says so and at least one
			// commit is new.
			entireCache.set(nodeNetCacheKey.isEntireCache() && newRefs.size() > 0);
			// Never true on the first update, since lastResult starts at -1; later, a different
			// load result or cache key forces a rebuild. clearState does not touch lastResult, so
			// reset() still compares against the previous result.
			needsReset.set(lastResult >= 0 && (result != lastResult || !nodeNetCacheKey.equals(lastCacheKey)));
			if (needsReset.get()) {
				log.debug("Rebuilding Commit Net for " + cacheHandle.getName());
				counters.rebuildCount++;
				reset();
				// reset() emptied knownCommits, so the current ref commits are re-added before the
				// walk below uses them.
				knownCommits.addAll(allRefs);
			}
			lastResult = result;
			// The previous refs are kept for the diff and for the old commits of moved refs; after
			// a rebuild they are the empty database, so every current ref counts as changed.
			lastRefsHolder.set(lastRefs);
			lastRefs = refs;
			lastRefDatabase = refDatabase;
			lastCacheKey = nodeNetCacheKey;
			// Resizes node data to the cache's node count and binds it to the new key before the
			// walk fills it.
			nodeData.reset(cacheHandle.getCache().getNodeCount(), nodeNetCacheKey);

			this.nodes = cacheHandle.getNodeMap();

			// The new refs are the first argument and the previous refs the second.
			changedRefs.set(diffRefs(refs, lastRefsHolder.get()));

			// Starts at MAX_VALUE and is lowered to the smallest index among changed-ref commits
			// and among preview merge commits whose slot in node data is still empty; the result
			// goes to the NodeCounter.
			var minIndex = new MutableInt(Integer.MAX_VALUE);
			minIndex.set(Math.min(minIndexOfCommits(changedRefs.get().first(), nodes, nodeData, false), minIndex.get()));
			minIndex.set(Math.min(minIndexOfCommits(previewMergeCommits, nodes, nodeData, true), minIndex.get()));

			cacheHandle.walk(knownCommits, new NodeCounter(this, nodesWalked, minIndex, entireCache));
			if (entireCache.get()) {
				counters.entireCacheCount++;
			}
		});
		final var timeCacheRead = timeTaken.lap();

		final var changedCommits = changedRefs.get().first();
		final var revRefs = groupRefsByCommit(refs, changedCommits);
		final var unknownCommits = new HashSet<CommitId>();
		// Each changed commit gets the refs that now point at it, or an empty list if none do;
		// commits without a node are recorded as unknown and skipped.
		for (var changedCommit : changedCommits) {
			final var node = nodes.getNode(changedCommit);
			if (node == null) {
				log.debug("No node for commit '" + changedCommit + "' found.");
				unknownCommits.add(changedCommit);
				continue;
			}

			var newRefs2 = revRefs.get(changedCommit);
			if (newRefs2 == null) {
				// no refs point to this commit anymore
				newRefs2 = Collections.emptyList();
			}
			// A commit reported as changed is expected to have different refs than the ones stored
			// on its node.
			Assertions.softAssert(!nodeData.getRefs(node).equals(newRefs2), "!nodeData.getRefs(node).equals(refs)");
			nodeData.setRefs(node, newRefs2);
		}

		/*
		 * Collect the nodes of the old and new commits of all changed branch and push refs and of all new commits.
		 * Then, the Rewinder will propagate their state.
		 */
		final var branchUpdates = new HashSet<Node>();
		// Only branch and push refs affect the flags. Both the commit a ref now points at and the
		// one it pointed at before are collected, since either can gain or lose a flag.
		for (var changedRef : changedRefs.get().second()) {
			if (changedRef.isBranch() || changedRef.isPushRef()) {
				final var remoteRef = refs.getCommit(changedRef);
				if (remoteRef != null) {
					final var remoteCommit = nodes.getNode(remoteRef);
					if (remoteCommit != null) {
						branchUpdates.add(remoteCommit);
					} else {
						// A current commit without a node must already be among the commits
						// recorded as unknown above.
						Assertions.assertTrue(unknownCommits.contains(remoteRef));
					}
				}
				final var localRef = lastRefsHolder.get().getCommit(changedRef);
				if (localRef != null) {
					final var localCommit = nodes.getNode(localRef);
					if (localCommit != null) {
						branchUpdates.add(localCommit);
					}
				}
			}
		}
		// Iterates every commit first seen in this call, ref commits included, not only preview
		// merge commits.
		for (var previewMergeCommit : newRefs) {
			final var node = nodes.getNode(previewMergeCommit);
			if (node != null) {
				branchUpdates.add(node);
			}
		}
		final var timeRefs = timeTaken.lap();
		// With nothing collected and nothing new there is no flag to re-evaluate, so the rewind is
		// skipped.
		if (branchUpdates.size() > 0 || newRefs.size() > 0) {
			rewindFrom(branchUpdates, ignoreMirrorRemotes);
		}
		final var timeRewind = timeTaken.lap();

		// Runs after the rewind because buildRefState reads the outbound flag of each branch's
		// node.
		final var numTips = updateDivergence(refDatabase);
		final var timeDivergence = timeTaken.lap();

		final var headRef = refs.getHeadRef();
		// A fresh copy replaces the field, and head reflog commits accumulate across updates until
		// the next reset.
		var currentLog = new HashSet<CommitKey>(headCommits);
		headCommits = currentLog;
		if (headRef != null) {
			final var list = GitRepository.getReflogCommits(headRef, info.getRepository());
			currentLog.addAll(list);
		}
		final var timeReflog = timeTaken.lap();

		// Visits slots from the highest index down. It checks that each node appears once with
		// strictly decreasing index and that no edge sets are left over from updateDivergence. It
		// also checks that every node reached from an inbound or outbound node carries the same
		// flag, and that reached nodes without an index are orphans.
		if (assertionsEnabled) {
			final var newNodes = new HashSet<Node>();
			long lastIndex = Long.MAX_VALUE;
			for (int i = nodeData.getMaxIndex(); i >= 0; i--) {
				final Node node = nodeData.getNode(i);
				if (node == null) {
					continue;
				}

				Assertions.assertTrue(newNodes.add(node));
				Assertions.assertTrue(nodeData.getOutboundEdges(node) == null);
				Assertions.assertTrue(nodeData.getInboundEdges(node) == null);
				Assertions.assertTrue(i < lastIndex);

				lastIndex = i;

				final var wasInbound = nodeData.isInbound(node);
				final var wasOutbound = nodeData.isOutbound(node);

				walkFrom(node, nodeData, relatedNode -> {
					final var index = relatedNode.getIndex();
					if (index >= 0) {
						Assertions.assertTrue(!wasInbound || nodeData.isInbound(relatedNode));
						Assertions.assertTrue(!wasOutbound || nodeData.isOutbound(relatedNode));
						Assertions.assertTrue(relatedNode == nodeData.getNode(index));
					} else {
						Assertions.assertTrue(orphanCommits.contains(relatedNode.getCommitId()));
					}
				});
			}

			// Every node held in node data must also be in the node map.
			Assertions.assertTrue(NodeMapUtil.getNodes(nodes).containsAll(newNodes));
		}
		final var timeAsserts = timeTaken.lap();

		final var timeComplete = timeTaken.getTotalMillis();
		// The walk suffix shows "(rebuild)" in preference to "(entire cache)" when both apply.
		statsLog.info("Commit Net for " + cacheHandle.getName()
				+ " built in " + timeComplete + "ms"
				+ " (" + nodes.size() + " nodes, " + refs.getRefs().size() + " refs"
				+ ", " + timeCacheRead + "ms walk of " + nodesWalked.get() + " nodes" + (needsReset.get() ? " (rebuild)" : (entireCache.get() ? " (entire cache)" : ""))
				+ ", " + timeRefs + "ms refs"
				+ ", " + timeRewind + "ms reachability"
				+ ", " + timeDivergence + "ms divergence" + " for " + numTips + " branches"
				+ ", " + timeReflog + "ms reflog"
				+ ", " + timeAsserts + "ms assertions)");
	}

	@SuppressWarnings("WeakerAccess")
	public synchronized void reset() {
		clearState();
	}

	private void clearState() {
		knownCommits.clear();
		refStates.clear();
		refInfos.clear();

		lastCacheKey = CacheKey.of(Collections.emptySet());

		// A zero-slot node data and a fresh node map, so nothing from the previous cache stays
		// reachable until the next update resizes it.
		nodeData = new NodeData(0, this);
		nodes = newNodeMap(1000);
		orphanCommits = new HashSet<>();

		lastRefs = RefDatabase.empty();
		lastRefDatabase = RemoteTracking.empty();

		headCommits = Collections.emptySet();
	}

	/**
	 * Passes the nodes reached from the given commits to the processor, as long as it returns true.
	 */
	void processNodes(@NotNull Set<CommitId> startFrom, @NotNull NodeProcessor nodeProcessor) {
		// shouldStartWalking is only another name for startFrom.
		var netContext = new NetContext(this);
		final Set<Node> walked = new HashSet<>();
		Set<CommitId> shouldStartWalking = startFrom;
		// In forEachNode's order, a node is processed if it is a start commit or was reached by
		// walking from an already processed node. Its walk adds the nodes it reaches, then the
		// processor runs. Returning false from the processor ends the iteration.
		nodeData.forEachNode((nodeIndex, node) -> {
			if (shouldStartWalking.contains(node.getCommitId())) {
				walked.add(node);
			}
			if (!walked.contains(node)) {
				return true; // continue
			}

			walkFrom(node, nodeData, walked::add);
			return nodeProcessor.process(node, netContext);
		});
	}

	/**
	 * Rewinds from the lowest index of the given nodes whose reachability flags changed.
	 * See {@link Rewinder}.
	 */
	@SuppressWarnings("JavaDoc")
	private void rewindFrom(@NotNull Set<Node> nodes, boolean ignoreMirrorRemotes) {
		// Finds the lowest index of a given node whose stored flags disagree with its refs.
		// Inbound should be true when a local branch points there; outbound should be true for a
		// remote ref (mirror remotes excluded if requested) or a push ref. E.g. nodes at 3
		// (unchanged) and 7 (gained a local branch) give start index 7.
		var startIndex = Integer.MAX_VALUE;

		for (var node : nodes) {
			// A node without a slot has no stored flags to compare.
			if (node.getIndex() == -1) {
				continue;
			}

			final var refs = nodeData.getRefs(node);
			final var wasInbound = nodeData.isInbound(node);
			final var wasOutbound = nodeData.isOutbound(node);
			final var isPushable = hasRelevantRef(refs, true, false, false, lastRefDatabase, ignoreMirrorRemotes);
			final var isUpdatable = hasRelevantRef(refs, false, true, true, lastRefDatabase, ignoreMirrorRemotes);
			if (wasInbound != isPushable || wasOutbound != isUpdatable) {
				startIndex = Math.min(node.getIndex(), startIndex);
			}
		}

		// No node's flags changed, so nothing needs rewinding.
		if (startIndex == Integer.MAX_VALUE) {
			return;
		}

		nodeData.rewind(new Rewinder(this, startIndex, ignoreMirrorRemotes));
	}

	/**
	 * Maintain per-ref divergence state. Walks refs whose relevant state changed since last call and
	 * removes/recreates their {@link RefEdge}s.
	 * @return Number of local branches whose state changed
	 */
	@SuppressWarnings("JavaDoc")
	private int updateDivergence(@NotNull RemoteTracking refDatabase) {
		// Local refs are taken from the current refs and sorted, so the per-ref loop runs in a
		// fixed order.
		final var localRefs = new ArrayList<RefName>();
		for (var ref : lastRefs.getRefs()) {
			if (ref.isLocal()) {
				localRefs.add(ref);
			}
		}
		localRefs.sort(RefComparator.INSTANCE);
		// Refs that no longer exist as local branches lose their state and summary.
		final var localRefSet = new HashSet<>(localRefs);
		// Drops state and summary of refs that are no longer local branches.
		refStates.keySet().retainAll(localRefSet);
		refInfos.keySet().retainAll(localRefSet);

		final var weakUpdatedRefs = new HashMap<Node, List<RefState>>();
		for (var ref : localRefs) {
			final var commit = lastRefs.getCommit(ref);
			final var node = (commit != null ? nodes.getNode(commit) : null);
			// A branch whose commit has no node loses its state and summary, and no edges are
			// built for it.
			if (node == null) {
				refStates.remove(ref);
				refInfos.remove(ref);
				continue;
			}
			// Null when the ref is not local, has no commit, or tracks a local branch whose commit
			// is missing.
			final var newState = buildRefState(ref, refDatabase, true, true, lastRefs, nodes, nodeData);
			if (newState == null) {
				// ref dropped
				refStates.remove(ref);
				refInfos.remove(ref);
				continue;
			}
			final var currentState = refStates.get(ref);
			// An unchanged state keeps its edges and summary. A changed one drops its old summary,
			// so the rebuild below starts from no previous counts, and is grouped under the node
			// of its commit.
			if (currentState != null && currentState.equals(newState)) {
				continue;
			}
			refStates.put(ref, newState);
			refInfos.remove(ref);
			weakUpdatedRefs.computeIfAbsent(node, k -> new ArrayList<>()).add(newState);
		}
		if (weakUpdatedRefs.isEmpty()) {
			return 0;
		}

		// build edges for each changed ref state
		final var newEdges = new ArrayList<RefEdge>();
		final var allNewEdges = new HashMap<RefState, List<RefEdge>>();
		// States are expanded into edges in ascending node index order.
		for (var node : ListUtil.sorted(weakUpdatedRefs.keySet(), Comparator.comparingLong(Node::getIndex))) {
			for (var newState : weakUpdatedRefs.get(node)) {
				List<RefEdge> edges = toRefEdges(newState);
				allNewEdges.put(newState, edges);
				newEdges.addAll(edges);
			}
		}

		final var updatedNodes = new HashSet<Node>();
		final var updateFrom = new HashSet<Node>();
		final var updateFromRefs = new HashSet<CommitId>();
		// Each edge is held inbound by the branch's commit and, if it has a remote side, outbound
		// by the remote commit; both commits become walk starts.
		for (var edge : newEdges) {
			final var pushTo = Assertions.assertNotNull(nodes.getNode(edge.commit));
			addInbound(Collections.singleton(edge), pushTo, nodeData);

			updatedNodes.add(pushTo);
			updateFrom.add(pushTo);
			updateFromRefs.add(edge.commit);

			if (edge.remoteRef != null) {
				final var updateTo = Assertions.assertNotNull(nodes.getNode(edge.remoteCommit));
				addOutbound(Collections.singleton(edge), updateTo, nodeData);

				updatedNodes.add(updateTo);
				updateFrom.add(updateTo);
				updateFromRefs.add(edge.remoteCommit);
			}
		}

		// For each reached node, counts its edges, hands its edge sets to every node it reaches,
		// and clears its own. Processing continues while some reached node still holds edges
		// waiting in updateFrom.
		processNodes(updateFromRefs, (node, netContext) -> {
			updatedNodes.add(node);
			updateFrom.remove(node);

			counters.edgeUpdateCount++;

			unlinkInbound(node, nodeData);

			final var pushable = nodeData.getInboundEdges(node);
			final var updatable = nodeData.getOutboundEdges(node);

			// An edge held only inbound adds one to pushableCount and one held only outbound adds
			// one to updatableCount; an edge held in both sets, such as at a common ancestor of
			// branch and remote commits, adds to neither count.
			if (pushable != null) {
				for (var edge : pushable) {
					if (updatable == null || !updatable.contains(edge)) {
						edge.pushableCount++;
					}
					counters.edgeUpdateCount++;
				}
			}

			if (updatable != null) {
				for (var edge : updatable) {
					if (pushable == null || !pushable.contains(edge)) {
						edge.updatableCount++;
					}
					counters.edgeUpdateCount++;
				}
			}

			// Propagation pushes this node's inbound and outbound edges onto every node it
			// reaches, then drops its own sets, so its counts are taken once.
			walkFrom(node, nodeData, relatedNode -> {
				updatedNodes.add(relatedNode);
				addInbound(pushable, relatedNode, nodeData);
				addOutbound(updatable, relatedNode, nodeData);
			});
			clearInbound(node, nodeData);
			clearOutbound(node,nodeData);

			unlinkInbound(node, nodeData);

			// Reached nodes that still carry edges after unlinking are queued, which keeps
			// processNodes running.
			walkFrom(node, nodeData, relatedNode -> {
				unlinkInbound(relatedNode, nodeData);

				final var relatedPushable = nodeData.getInboundEdges(relatedNode);
				final var relatedUpdatable = nodeData.getOutboundEdges(relatedNode);

				if ((relatedPushable != null && relatedPushable.size() >= 1)
						|| (relatedUpdatable != null && relatedUpdatable.size() >= 1)) {
					updateFrom.add(relatedNode);
				}
			});

			// Returning false stops processNodes once no queued node remains.
			return updateFrom.size() > 0;
		});

		// The summary is rewritten once per edge and each pass reads the previous pass's summary.
		// With a tracked edge (updatable only) and a push edge (pushable only), the first pass
		// stores the updatable count, and the second keeps it while adding the pushable count.
		for (final var changedState : allNewEdges.keySet()) {
			final var changedEdges = allNewEdges.get(changedState);
			if (changedEdges.size() > 0) {
				for (var changedEdge : changedEdges) {
					final var oldInfo = refInfos.get(changedState.primary);
					final int pushable;
					final int updatable;
					if (oldInfo != null) {
						Assertions.assertTrue(oldInfo.getRef().equals(changedState.primary));
						Assertions.assertTrue(oldInfo.getCommit().equals(changedState.key));
						pushable = changedEdge.pushableRelevant ? changedEdge.pushableCount : oldInfo.getPushableCount();
						updatable = changedEdge.updatableRelevant ? changedEdge.updatableCount : oldInfo.getUpdatableCount();
					} else {
						pushable = changedEdge.pushableRelevant ? changedEdge.pushableCount : 0;
						updatable = changedEdge.updatableRelevant ? changedEdge.updatableCount : 0;
					}
					final var local = changedState.primary;
					final var localCommit = changedState.key;
					final var remote = changedState.secondary;
					final var remoteCommit = changedState.alternateKey;
					final var pushRef = changedState.tertiary;
					final RefName updateRefLink;
					final RefName remoteRefLink;
					// A local tracked branch serves as the update link with no remote link;
					// otherwise the remote is the remote link, and it is the update link only when
					// the state's local flag is set (buildRefState sets it when a tracked ref is
					// configured).
					if (remote.isLocal()) {
						updateRefLink = remote;
						remoteRefLink = null;
					} else {
						updateRefLink = changedState.local ? remote : null;
						remoteRefLink = remote;
					}
					final var newInfo = new RefInfo(localCommit, local, updateRefLink, remoteRefLink, pushable, updatable, pushRef, remoteCommit);
					refInfos.put(changedState.primary, newInfo);
				}
			} else {
				// A state without edges still gets a summary, with zero counts and no links.
				final var newInfo = new RefInfo(changedState.key, changedState.primary, null, null, 0, 0, null, null);
				refInfos.put(changedState.primary, newInfo);
			}
		}

		// reset the edge sets of all touched nodes
		for (var updatedNode : updatedNodes) {
			nodeData.setInboundEdges(updatedNode, (Set<RefEdge>) null);
			nodeData.setOutboundEdges(updatedNode, null);
		}

		// Counts changed states, not edges.
		return allNewEdges.size();
	}

	@SuppressWarnings("JavaDoc")
	private List<RefEdge> toRefEdges(@NotNull RefState refState) {
		// One edge covers both directions when the tracked ref is a local branch, or when no
		// separate push target with a commit exists. Two one-sided edges are built when the push
		// ref differs from the tracked ref and has a commit. No edge is built without a tracked
		// ref and its commit.
		final var effectiveTracked = refState.getSecondary();
		final var remoteCommit = refState.getAlternateKey();
		if (effectiveTracked != null && remoteCommit != null && effectiveTracked.isLocal()) {
			// tracked ref is a local branch: one edge for both directions
			return Collections.singletonList(new RefEdge(refState.primary, refState.key, effectiveTracked, remoteCommit, true, true));
		}
		if (effectiveTracked != null && remoteCommit != null) {
			final var pushDiffersFromTracked = refState.tertiary != null && !Objects.equals(effectiveTracked, refState.tertiary);
			final var pushCommit = refState.tertiary != null ? refState.extraKey : null;
			final List<RefEdge> edges = new ArrayList<>();
			if (pushDiffersFromTracked && pushCommit != null) {
				// separate edges for the tracked ref and the push ref
				edges.add(new RefEdge(refState.primary, refState.key, effectiveTracked, remoteCommit, false, true));
				edges.add(new RefEdge(refState.primary, refState.key, refState.tertiary, pushCommit, true, false));
			} else {
				edges.add(new RefEdge(refState.primary, refState.key, effectiveTracked, remoteCommit, true, true));
			}
			return edges;
		}
		return Collections.emptyList();
	}

	private static int minIndexOfCommits(@NotNull Collection<CommitId> commits, @NotNull NodeMap nodeMap, @NotNull NodeData nodeData, boolean onlyAbsent) {
		// Commits without a node are dropped before the index scan.
		return minIndexOfNodes(commits.stream().map(nodeMap::getNode).filter(Objects::nonNull).collect(Collectors.toSet()), nodeData, onlyAbsent);
	}

	/**
	 * Skips nodes without an index and, when onlyAbsent is set, nodes whose slot is already
	 * filled; returns MAX_VALUE when nothing qualifies.
	 */
	private static int minIndexOfNodes(@NotNull Collection<Node> commits, @NotNull NodeData nodeData, boolean onlyAbsent) {
		int startIndex = Integer.MAX_VALUE;
		for (var commit : commits) {
			final var index = commit.getIndex();
			if (index < 0) {
				continue;
			}
			if (onlyAbsent && nodeData.getNode(index) != null) {
				continue;
			}
			startIndex = Math.min(index, startIndex);
		}
		return startIndex;
	}

	/**
	 * Passes each node reached by the walker of the node data from the start node to the consumer.
	 */
	static void walkFrom(Node startNode, NodeData nodeData, Consumer<Node> relatedNodeFunction) {
		final var walker = nodeData.getWalker();
		// The callback always returns true, so the consumer cannot cut the walk short.
		walker.walk(startNode, (node, index, commit) -> {
			relatedNodeFunction.accept(node);
			return true;
		});
	}

	@NotNull
	private static NodeMap newNodeMap(int initialCapacity) {
		// Nodes are keyed by their commit id, and commit ids are ordered by their hex form.
		return new NodeMap(initialCapacity, false, Node::getCommitId, Comparator.comparing((CommitId it) -> it.getHex()));
	}

	/**
	 * Removes the node from edges which are both inbound and outbound at it; edges left without nodes are dropped.
	 */
	private static void unlinkInbound(@NotNull Node node, @NotNull NodeData nodeData) {
		// Only runs when the node holds both sets. An edge in both loses this node from its node
		// list, and once that list is empty the edge is removed from both sets.
		final var pushableEdges = nodeData.getInboundEdges(node);
		final var updatableEdges = nodeData.getOutboundEdges(node);
		if (pushableEdges == null || updatableEdges == null) {
			return;
		}

		List<RefEdge> toRemove = null;
		for (var edge : pushableEdges) {
			if (updatableEdges.contains(edge)) {
				edge.nodes.remove(node);
				if (edge.nodes.isEmpty()) {
					if (toRemove == null) {
						toRemove = new ArrayList<>();
					}
					toRemove.add(edge);
				}
			}
		}
		if (toRemove != null) {
			pushableEdges.removeAll(toRemove);
			updatableEdges.removeAll(toRemove);
		}
	}

	/**
	 * A null collection is a no-op. The set is created on first use, and each edge records the
	 * node so it can later be unlinked or cleared.
	 */
	private static void addInbound(@Nullable Collection<RefEdge> addedInbound, @NotNull Node node, @NotNull NodeData nodeData) {
		if (addedInbound == null) {
			return;
		}
		var edgesNow = nodeData.getInboundEdges(node);
		if (edgesNow == null) {
			edgesNow = new HashSet<>();
			nodeData.setInboundEdges(node, edgesNow);
		}
		for (var edge : addedInbound) {
			edge.nodes.add(node);
			edgesNow.add(edge);
		}
	}

	private static void addOutbound(@Nullable Collection<RefEdge> addedOutbound, @NotNull Node node, @NotNull NodeData nodeData) {
		if (addedOutbound == null) {
			return;
		}
		var edgesNow = nodeData.getOutboundEdges(node);
		if (edgesNow == null) {
			edgesNow = new HashSet<>();
			nodeData.setOutboundEdges(node, edgesNow);
		}
		for (var edge : addedOutbound) {
			edge.nodes.add(node);
			edgesNow.add(edge);
		}
	}

	/**
	 * Removes the node from each edge's node list before dropping the set, so edges do not keep
	 * pointing at it.
	 */
	private static void clearInbound(@NotNull Node node, @NotNull NodeData nodeData) {
		final var inbound = nodeData.getInboundEdges(node);
		if (inbound == null) {
			return;
		}
		for (var edge : inbound) {
			edge.nodes.remove(node);
		}
		nodeData.setInboundEdges(node, (Set<RefEdge>) null);
	}

	private static void clearOutbound(@NotNull Node node, @NotNull NodeData nodeData) {
		final var outbound = nodeData.getOutboundEdges(node);
		if (outbound == null) {
			return;
		}
		for (var edge : outbound) {
			edge.nodes.remove(node);
		}
		nodeData.setOutboundEdges(node, null);
	}

	/**
	 * @return The commits and the refs that changed between the two databases
	 */
	private static Pair2<Set<CommitId>, Set<RefName>> diffRefs(@NotNull RefDatabase fromRefs, @NotNull RefDatabase toRefs) {
		// Compares each ref of the first database with its commit in the second. E.g. first
		// {main→A, dev→B}, second {main→A, old→C}: dev differs, giving commits {B} and refs {dev}.
		// C remains in the leftover commits and old in the leftover keys, so the result is commits
		// {B,C} and refs {dev,old}.
		final Set<CommitId> changedCommits = new HashSet<>();
		final Set<RefName> changedRefs = new HashSet<>();
		final Set<CommitId> toCommits = new HashSet<>(toRefs.getCommits());
		final Set<RefName> toKeys = new HashSet<>(toRefs.getRefs());
		for (var fromKey : fromRefs.getRefs()) {
			final var fromCommit = fromRefs.getCommit(fromKey);
			final var toCommit = toRefs.getCommit(fromKey);
			toCommits.remove(toCommit);
			toKeys.remove(fromKey);

			if (!Objects.equals(fromCommit, toCommit)) {
				if (fromCommit != null) {
					changedCommits.add(fromCommit);
				}
				if (toCommit != null) {
					changedCommits.add(toCommit);
				}
				changedRefs.add(fromKey);
			}
		}
		changedCommits.addAll(toCommits);
		changedRefs.addAll(toKeys);

		// Adds the commits of refs found only in the second database again, in case the same
		// commit was removed from the leftovers because another ref also points at it.
		for (var fromKey : toKeys) {
			final var toCommit = toRefs.getCommit(fromKey);
			if (toCommit != null) {
				changedCommits.add(toCommit);
			}
		}
		return new Pair2<>(changedCommits, changedRefs);
	}

	/**
	 * Returns a map that maps each given commit (if it has one or more refs) to its refs.
	 */
	@NotNull
	private static Map<CommitId, List<RefName>> groupRefsByCommit(@NotNull RefDatabase refs, @NotNull Set<CommitId> commits) {
		// Refs are grouped by the commit they point at and each group is sorted; commits without
		// refs get no entry.
		final var res = new HashMap<CommitId, List<RefName>>();
		for (var ref : refs.getRefs()) {
			final var commitId = refs.getCommit(ref);
			if (commits.contains(commitId)) {
				res.computeIfAbsent(commitId, k -> new ArrayList<>()).add(ref);
			}
		}
		for (var commitId : res.keySet()) {
			res.get(commitId).sort(RefComparator.INSTANCE);
		}
		return res;
	}

	/**
	 * @return true if one of the refs is a local branch, a remote branch (ignoring those of mirror remotes if requested)
	 * or a push ref, each only if the corresponding flag is set
	 */
	static boolean hasRelevantRef(List<RefName> refs, boolean basicLocalRefApplicable, boolean basicRemoteRefApplicable, boolean pushRefApplicable, @NotNull RemoteTracking rd, boolean ignoreMirrorRemotes) {
		// When mirror remotes are ignored, a remote ref counts unless its remote is found and
		// marked as a mirror; a mirror ref can still count as a push ref in the same pass.
		for (final var ref : refs) {
			if (basicLocalRefApplicable && ref.isLocal()) {
				return true;
			}
			if (basicRemoteRefApplicable && ref.isRemote(true)) {
				if (!ignoreMirrorRemotes) {
					return true;
				}
				final var rtRef = ref.getRemote();
				if (rtRef == null) {
					return true;
				}
				final var refSettings = rd.findRemote(rtRef);
				if (refSettings == null || !refSettings.isMirror()) {
					return true;
				}
				log.trace(() -> "Ignoring mirror ref " + ref);
			}
			if (pushRefApplicable && ref.isPushRef()) {
				return true;
			}
		}
		return false;
	}

	@Nullable
	private static RefState buildRefState(@NotNull RefName weakRef, @NotNull RemoteTracking refDatabase,
	                                      boolean singleNonTrackingBranchRemotes, boolean assumeHeuristicallyTrackedIfUnresolved,
	                                      @NotNull RefDatabase refs, @NotNull NodeMap nodes, @NotNull NodeData nodeData) {
		if (!weakRef.isLocal()) {
			return null;
		}

		final var commitId = refs.getCommit(weakRef);
		if (commitId == null) {
			return null;
		}
		final var rd = refDatabase;
		final var node = nodes.getNode(commitId);
		// Pushable means the branch's commit has a node that is not already marked outbound.
		final var pushable = node != null && !nodeData.isOutbound(node);
		final var link = rd.findEntry(weakRef);
		final var trackedRemoteRef = (link != null ? link.getTrackedRef() : null);
		// A branch tracking another local branch gets a state only if that branch has a commit,
		// and it is always marked as explicitly tracked.
		if (trackedRemoteRef != null && trackedRemoteRef.isLocal()) {
			// tracked ref is a local branch
			if (!singleNonTrackingBranchRemotes) {
				return null;
			}
			final var remoteCommit = refs.getCommit(trackedRemoteRef);
			if (remoteCommit == null) {
				return null;
			}
			return new RefState(weakRef, trackedRemoteRef, true, null, pushable, commitId, remoteCommit, null);
		}
		// Without a configured tracked ref, the first fetch target stands in for it.
		final var tracked = rd.resolveFetchTarget(weakRef, null, false);
		@Nullable var resolvedRemoteRef = trackedRemoteRef != null ? trackedRemoteRef : (tracked != null && !tracked.getTargetRefs().isEmpty() ? tracked.getTargetRefs().get(0) : null);

		// The only caller passes true, so a state is still built with no remote ref and no remote
		// commit.
		if (resolvedRemoteRef == null && !assumeHeuristicallyTrackedIfUnresolved) {
			// no tracked ref
			return null;
		}
		final var remoteCommit = resolvedRemoteRef != null ? refs.getCommit(resolvedRemoteRef) : null;
		final var pushRefs = rd.resolvePushTarget(weakRef, null, false, false);
		var pushRef = pushRefs != null ? pushRefs.getTargetRefs() : Collections.<RefName>emptyList();

		// The first push target becomes the tertiary ref, and its commit becomes the extra key.
		return new RefState(
				weakRef,
				resolvedRemoteRef,
				trackedRemoteRef != null,
				pushRef.size() > 0 ? pushRef.get(0) : null,
				pushable,
				commitId,
				remoteCommit,
				pushRef.size() > 0 ? refs.getCommit(pushRef.get(0)) : null);
	}
}
