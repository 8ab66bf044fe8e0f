/*
 * Builds a filtered commit graph step by step: add takes one commit with its parent ids, and each
 * commit must come before all of its parents, which must not have been added yet. Every commit
 * becomes a GraphNode2 kept by id; nodes move in add order through the undetermined, processed and
 * reported queues. A processed node off every match path is folded by determineRoot into the
 * union-find set of one parent, carrying its edges along, while a match-path node waits in
 * reported. A reported node is passed to the consumer as a TopoNode once each parent set's root
 * belongs to a match-path node or to the shared root, and those root nodes become its result
 * parents. When finishing, collect returns the edges gathered on the shared root.
 */
package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Maintains link from commit to commit, constructs compact graph structure.
 */
public class TopoGraphBuilder implements GraphBuilder {
  private static final Logger2 log = LogFactory.getLogger("norterex.log.graph.topoFiltering");
  /**
   * Static, so enableDebug turns on the extra checks in determineRoot and drainReady for every
   * builder, not just one instance.
   */
  private static boolean topoFilteringEnabled;
  private final GraphNodeFactory resultFactory;
  private final GraphConsumer consumer;
  private final CommitMatcher matcher;
  private final boolean preferFirstParent;
  /**
   * Every node by commit id, including parents that are only known from a child's parent list so
   * far.
   */
  private final Map nodes = new HashMap();
  /**
   * Nodes in add order; they leave only from the front, so a ready node still waits behind an
   * earlier one that is not ready.
   */
  private final List undetermined = new LinkedList();
  /**
   * Filled and emptied within one drainReady call.
   */
  private final List processed = new LinkedList();
  /**
   * Match-path nodes waiting until all of their parent sets end at reported nodes or the shared
   * root.
   */
  private final List reported = new LinkedList();
  /**
   * Ids already passed to add; its size is stored on each result node as the seen count.
   */
  private final Set seen = new HashSet();
  /**
   * Shared root set for nodes folded without a parent; its items are the result of collect.
   */
  private final UnionNode rootNode = UnionNode.createRoot();
  /**
   * Increasing add position, used as a node's order and as the entry that MergeLevel.append adds
   * at a merge.
   */
  private int nextOrder;

  /**
   * Work counter raised once per add, per step in propagateMatch and per child visited in
   * markDone.
   */
  private int stepCount;

  /**
   * Statistics
   */
  private int resolvedCount;
  private int maxParents;
  /**
   * Total union pointers shortened by compressPath; in debug mode drainReady asserts it stays at
   * or below resolvedCount times maxParents.
   */
  private int compressions;

  public TopoGraphBuilder(
    final GraphNodeFactory resultFactory,
    final GraphConsumer consumer,
    final CommitMatcher matcher,
    final boolean preferFirstParent) {
    this.resultFactory = resultFactory;
    this.consumer = consumer;
    this.matcher = matcher;
    this.preferFirstParent = preferFirstParent;
  }

  /** The topological builder of a filtered log walk. */
  public TopoGraphBuilder(final GraphContext context, final GraphOptions options, final CommitWalk walk, final boolean preferFirstParent) {
    this(walk.getNodeFactory(), walk.getConsumer(), walk.getMatcher(), preferFirstParent);
  }

  public static void enableDebug() {
    topoFilteringEnabled = true;
  }

  @Override
  public boolean add(final TopoNode commitNode, final CommitId[] parents, final CommitFilter filter) {
    log.debug(() -> "Processing " + commitNode.getCommitId() + " with parents " + Arrays.asList(parents));

    stepCount++;
    maxParents = Math.max(maxParents, parents.length);

    final CommitId commit = Assertions.notNull(commitNode.getCommitId());
    // A commit may be added only once; seen.add returns false on a repeat and the assertion fails.
    Assertions.isTrue(seen.add(commit));
    final GraphNode2 node = getOrCreateNode(commit);
    node.order = nextOrder++;
    // Roots and single-parent commits are ready at once; a merge waits until markDone or
    // propagateMatch sets the flag.
    node.ready = parents.length <= 1;
    // The commit's own edges go in front of any edges that children folded into this union node
    // before the commit itself arrived.
    node.ownNode.items.addAll(0, commitNode.getEdges());
    // A node that no child has claimed as tree parent, such as a tip commit, starts with the empty
    // level; otherwise addParent of a child has already set it.
    if (node.mergeLevel == null) {
      node.mergeLevel = MergeLevel.empty();
      log.debug(() -> "  ... mergeLevel=" + node.mergeLevel);
    }
    final boolean matches = matcher.doesMatch(commitNode, filter);
    node.matches = matches;
    node.matchPath = matches;
    if (matches) {
      propagateMatch(node);
      log.debug(() -> "  ... matching");
    }

    // Only nodes that can be reported keep their source node, and toResult asserts it is present.
    if (matches || parents.length >= 2) {
      node.sourceResult = commitNode;
    }

    for (int i = 0; i < parents.length; i++) {
      final CommitId parent = parents[i];
      Assertions.isTrue(!seen.contains(parent)); // Additional protection against changing parents

      // Index i equals the edge count so far, as addParent asserts; index 0 keeps this node's
      // merge level for the parent, any other index extends it with this node's order.
      node.addParent(getOrCreateNode(parent), i);
    }

    markDone(node.children);
    // A node with no parents, or whose parents all have another child as tree parent, is done now,
    // and markDone passes this on to its children.
    if (node.parentEdges.size() == 0 || node.pendingParents.isEmpty()) {
      markDone(Collections.singleton(node));
    }

    // Queued only after the readiness checks above, so drainReady sees the node's current ready
    // flag.
    undetermined.add(node);

    return drainReady();
  }

  @Override
  public Set collect(final boolean finish, final @NotNull CollectContext context) {
    // Intermediate calls get an empty set; results are only gathered when finishing.
    if (!finish) {
      return Collections.emptySet();
    }

    validateState();
    Assertions.isTrue(undetermined.isEmpty(), "undetermined");
    Assertions.isTrue(processed.isEmpty(), "processed");
    Assertions.isTrue(reported.isEmpty(), "reported");

    final Set result = new HashSet();
    // These are the edges of nodes folded, directly or through their parent's set, into the shared
    // root.
    for (final Commit edge : (List<Commit>) rootNode.items) {
      result.add((Commit)edge);
    }
    return Collections.unmodifiableSet(result);
  }

  @Override
  public boolean isReady() {
    return true;
  }

  public int getStepCount() {
    return stepCount;
  }

  public int getCompressions() {
    return compressions;
  }

  /**
   * Attaches the node's union node to one of its parents (the selected one, otherwise the first, or the root if
   * there are no parents) and moves the node's items there.
   */
  private void determineRoot(final GraphNode2 node) {
    Assertions.isTrue(!node.compressed);
    // Each node is folded only once; every parent's node is asserted unfolded below, so a parent's
    // set is still open when a child joins it.
    node.compressed = true;

    final List parentNodeList = node.parentNodes;
    final List parentEdges = node.parentEdges;
    Assertions.isTrue(parentNodeList.size() == parentEdges.size());

    final UnionNode parent;
    if (parentNodeList.isEmpty()) {
      parent = rootNode;
    } else if (parentNodeList.size() == 1) {
      parent = (UnionNode)parentNodeList.get(0);
    } else {
      // guard against more than 1 selected
      int selectedIndex = -1;
      for (int i = 0; i < parentEdges.size(); i++) {
        if (((ParentEdge)parentEdges.get(i)).selected) {
          Assertions.isTrue(selectedIndex == -1);
          selectedIndex = i;
        }
      }

      // With no selected edge the first parent takes the node; e.g. a merge with parents A and B,
      // where only B's edge was selected by propagateMatch, joins B's set.
      if (selectedIndex == -1) {
        selectedIndex = 0;
      }
      parent = (UnionNode)node.parentNodes.get(selectedIndex);
    }

    for (final UnionNode parentNode : (List<UnionNode>) parentNodeList) {
      Assertions.isTrue(!parentNode.node.compressed);
    }

    if (topoFilteringEnabled) checkNotIn(node.ownNode, parent.items);

    node.ownNode.parent = parent;
    // The items move rather than being shared, so the edges end up in the set the node joined; in
    // debug mode checkNotIn asserts that none were already there.
    node.ownNode.parent.items.addAll(node.ownNode.items);
    node.ownNode.items.clear();
  }

  /**
   * Moves ready nodes from the undetermined over the processed to the reported queue and passes every reported node
   * whose ancestors are all reported to the consumer.
   * @return whether at least one node was passed to the consumer
   */
  private boolean drainReady() {
    while (undetermined.size() > 0) {
      final GraphNode2 node = (GraphNode2)undetermined.get(0);
      // Stops at the first node not yet ready, which keeps nodes leaving in add order.
      if (!node.ready) {
        break;
      }
      undetermined.remove(0);
      processed.add(node);
      log.debug(() -> "  moving " + node.commit + " from undetermined to processed");
    }

    while (processed.size() > 0) {
      final GraphNode2 node = (GraphNode2)processed.remove(0);
      // Nodes off every match path are never reported; their edges are merged into a parent's set
      // instead.
      if (!node.matchPath) {
        determineRoot(node);
        resolvedCount++;
      } else {
        reported.add(node);
        log.debug(() -> "  moving " + node.commit + " from processed to reported");
      }
    }

    boolean result = false;
    while (reported.size() > 0) {
      final GraphNode2 node = (GraphNode2)reported.get(0);

      // Afterwards each parent union node points straight at its set root, which the assertions in
      // allAncestorsReported and the loop below rely on.
      compressPaths(node);

      if (topoFilteringEnabled) {
        Assertions.isTrue(compressions <= resolvedCount * maxParents);
      }

      // While a parent set still ends at a node off every match path, this node and all later
      // reported nodes wait, so output keeps add order.
      if (!allAncestorsReported(node)) {
        log.debug(() -> "    ... " + node.commit + ": not all ancestors reported");
        break;
      }

      reported.remove(0);

      final TopoNode resultNode = toResult(node);

      // An identity set gives one result parent when two parents' sets share a root; a set ending
      // at the shared root has a null node and adds no parent.
      final Set resultParents = new IdentitySet();
      for (final UnionNode parentInfo : (List<UnionNode>) node.parentNodes) {
        Assertions.isTrue(parentInfo.parent == parentInfo.parent.parent);

        final GraphNode2 parentNode = parentInfo.parent.node;
        if (parentNode != null && resultParents.add(parentNode)) {
          resultNode.addParent(toResult(parentNode));
        }
      }

      resultNode.setPath(node.sourceResult.getPath());
      // Records how many commits had been added when this node was emitted.
      resultNode.setSeenCount(seen.size());
      resultNode.finish();
      consumer.consume(resultNode);
      result = true;
    }

    return result;
  }

  private GraphNode2 getOrCreateNode(final CommitId commitId) {
    return (GraphNode2)nodes.computeIfAbsent(commitId, k -> new GraphNode2(commitId));
  }

  /**
   * Returns the result graph node of the given node, creating it on first use.
   */
  @NotNull
  private TopoNode toResult(final GraphNode2 node) {
    // Called both for a reported node and for a parent of one; its union node is a set root here,
    // so the copied edges include those of nodes folded into it so far.
    if (node.result == null) {
      final List edges = new ArrayList();
      for (final Commit edge : (List<Commit>) node.ownNode.parent.items) {
        edges.add((Commit)edge);
      }
      node.result = (TopoNode)resultFactory.createFrom(Assertions.notNull(node.sourceResult), edges, node.matches);
    }
    return node.result;
  }

  /**
   * Every pending parent must name this node as tree parent, and every parent edge must have a
   * matching child link back to this node.
   */
  private void validateState() {
    for (final CommitId commitId : (Set<CommitId>) nodes.keySet()) {
      final GraphNode2 node = (GraphNode2)nodes.get(commitId);
      for (final GraphNode2 pp : (Set<GraphNode2>) node.pendingParents) {
        Assertions.isTrue(pp.treeParent == node);
      }
      for (final ParentEdge pi : (List<ParentEdge>) node.parentEdges) {
        Assertions.isTrue(pi.parent.children.contains(node));
      }
    }
  }

  /**
   * Walks up the tree parents of a matching node until a node on a match path is reached. At merges the edge taken is
   * marked as selected, and the merge is put on the match path if it has to be reported.
   */
  private void propagateMatch(GraphNode2 node) {
    Assertions.isTrue(node.matchPath);

    while (node.treeParent != null) {
      final GraphNode2 directParent = node.treeParent;
      // Stops at the first tree ancestor already on a match path, so a path that is already marked
      // is not walked again.
      if (directParent.matchPath) {
        break;
      }
      stepCount++;

      // Only merges decide anything; at a single-parent node the walk simply moves up.
      if (directParent.parentEdges.size() >= 2) {
        final ParentEdge edge = getParentEdge(directParent, node);
        edge.selected = true;
        final boolean needsReporting;
        // Without first-parent preference a merge is reported once matches arrive through two or
        // more of its edges; with it, once a match arrives through any parent but the first.
        if (!preferFirstParent) {
          int selectedCount = 0;
          for (final ParentEdge pi : (List<ParentEdge>) directParent.parentEdges) {
            selectedCount += pi.selected ? 1 : 0;
          }
          needsReporting = selectedCount >= 2;
        } else {
          needsReporting = edge.index > 0;
        }

        // |= keeps an earlier true; marking the merge ready lets it leave undetermined even while
        // its parents are still pending.
        directParent.matchPath |= needsReporting;
        directParent.ready |= needsReporting;
      }

      node = directParent;
    }
  }

  /**
   * Marks the given nodes without pending parents as ready and passes this on to their children, highest order first.
   */
  private void markDone(final Collection collection) {
    final Set checkQueue = createSet(collection.size(), null);
    for (final GraphNode2 node : (Collection<GraphNode2>) collection) {
      if (node.pendingParents.isEmpty() && !node.queued) {
        log.debug(() -> "  " + node.commit + " done");
        checkQueue.add(node);
        node.queued = true;
      }
    }
    if (checkQueue.isEmpty()) {
      return;
    }

    log.debug(() -> "  processed queue size: " + checkQueue.size());
    // Highest order first, i.e. the node added last; e.g. with orders 2 and 5 queued, 5 is handled
    // first.
    final TreeSet queue = new TreeSet<GraphNode2>((final GraphNode2 o1, final GraphNode2 o2) -> {
      return - Integer.compare(o1.order, o2.order);
    });
    queue.addAll(checkQueue);
    while (queue.size() > 0) {
      final GraphNode2 node = (GraphNode2)queue.first();
      queue.remove(node);
      Assertions.isTrue(node.order >= 0);
      Assertions.isTrue(node.queued);

      node.ready = true;
      log.debug(() -> "  " + node.commit + " determined");
      for (final GraphNode2 child : (List<GraphNode2>) node.children) {
        stepCount++;
        Assertions.isTrue(child.parentEdges.size() >= 1);
        Assertions.isTrue(hasParent(child, node));
        // Removing the finished node is what lets the child count as done once all of its tree
        // parents are done.
        child.pendingParents.remove(node);
        boolean childDone = child.pendingParents.isEmpty();
        // E.g. a child with parents [A, B] and pending {A, B}: when B finishes, pending is {A},
        // its first parent, and B is not A, so the child is done without waiting for A.
        if (preferFirstParent) {
          childDone |= ((ParentEdge)child.parentEdges.get(0)).parent != node
            && child.pendingParents.equals(Collections.singleton(((ParentEdge)child.parentEdges.get(0)).parent));
        }
        if (!childDone) {
          log.debug(() -> "    ... !done");
        } else if (!child.queued) {
          log.debug(() -> "    ... adding child " + child.commit + " to queue");
          // The queued flag keeps a node from entering the queue twice.
          queue.add(child);
          child.queued = true;
        } else {
          log.debug(() -> "    ... child.done (" + child.commit + ")");
        }
      }
    }
  }

  /**
   * Compresses the union paths of all parent nodes of the given node.
   */
  private void compressPaths(final GraphNode2 node) {
    for (final UnionNode info : (List<UnionNode>) node.parentNodes) {
      compressPath(info);
    }
  }

  /**
   * Path compression: lets every union node on the path point directly to the root.
   */
  private void compressPath(final UnionNode rootInfo) {
    // The union node's parent is already a root, so there is nothing to shorten.
    if (rootInfo.parent == rootInfo.parent.parent) {
      return;
    }

    final LinkedList path = new LinkedList();
    UnionNode info = rootInfo;
    // Collects every node whose parent is not a root; e.g. for the chain X→Y→Z→R with R the root,
    // the path is X and Y.
    while (info.parent != info.parent.parent) {
      path.add(info);
      info = info.parent;
    }

    compressions += path.size();

    // Reversed so the node nearest the root is relinked first; in the example Y gets R, then X
    // reads Y's new parent and also gets R, and compressions grows by 2.
    for (final UnionNode e : (List<UnionNode>) ListUtil.reverse(path)) {
      e.parent = e.parent.parent;
    }
  }

  /**
   * Returns a set for the expected size: up to 3 elements an identity set, above that a hash set. The given set is
   * reused where it already fits.
   */
  @NotNull
  static Set createSet(final int size, final @Nullable Set old) {
    // Up to 3 elements any given set is reused as it is; above that an IdentitySet is copied into
    // a HashSet, e.g. growing pending parents from 3 to 4, while a HashSet is kept.
    if (size <= 3) {
      return old != null ? old : new IdentitySet();
    }

    if (old == null) {
      return new HashSet();
    }

    if (!(old instanceof IdentitySet)) {
      return old;
    }

    return new HashSet(old);
  }

  private static boolean allAncestorsReported(final GraphNode2 node) {
    for (final UnionNode info : (List<UnionNode>) node.parentNodes) {
      Assertions.isTrue(info.parent == info.parent.parent);

      final GraphNode2 parent = info.parent.node;
      // A parent set rooted at the shared root has a null node and counts as reported.
      if (parent != null && !parent.matchPath) {
        return false;
      }
    }
    return true;
  }

  private static void checkNotIn(final UnionNode start, final Collection finish) {
    for (final Commit item : (List<Commit>) start.items) {
      Assertions.isTrue(!finish.contains(item));
    }
  }

  private static boolean hasParent(final GraphNode2 child, final GraphNode2 parent) {
    for (final ParentEdge pi : (List<ParentEdge>) child.parentEdges) {
      if (pi.parent == parent) {
        return true;
      }
    }
    return false;
  }

  /**
   * Returns the edge from the child to the given parent.
   */
  @NotNull
  private static ParentEdge getParentEdge(final GraphNode2 child, final GraphNode2 parent) {
    for (int i = 0; i < child.parentEdges.size(); i++) {
      final ParentEdge pi = (ParentEdge)child.parentEdges.get(i);
      if (pi.parent == parent) {
        return pi;
      }
    }
    // Reaching this point means the tree parent link and the child's parent edges disagree.
    throw new ConsistencyException();
  }
}
