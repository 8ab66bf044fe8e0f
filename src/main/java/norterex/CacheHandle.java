package norterex;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Supplier;

import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;

/**
 * Access to a repository's {@link WorkingTreeStore} for one {@link CacheKey}, i.e. for the
 * commit graph built from one set of commits.
 */
public final class CacheHandle {
    @NotNull
    private final WorkingTreeStore store;
    @NotNull
    private final CacheKey cacheKey;

    public CacheHandle(@NotNull WorkingTreeStore store, @NotNull CacheKey cacheKey) {
        this.store = store;
        this.cacheKey = cacheKey;
    }

    @NotNull
    public CacheKey getCacheKey() {
        return cacheKey;
    }

    /**
     * Makes the store's commit order cover the given commits before a build reads it. The store's
     * update runs to the end or throws, so it leaves aborted unset.
     */
    public void prefetch(@NotNull Collection<CommitId> commitIds, @NotNull Supplier<RefCommits> refCommits,
                         @NotNull MutableBoolean aborted, @NotNull NetListener netListener) throws GitException {
        store.update(commitIds, refCommits, netListener);
    }

    /** Checks the store's commit order, as the commit graph assertions do after an update. */
    public void flush() throws GitException {
        store.checkConsistency();
    }

    /** Runs the query on the store's commit order. */
    public void read(@NotNull QueryRunner.Query query) {
        store.runQuery(query);
    }

    /** Runs the action under the store's lock, so its commit order stays the same meanwhile. */
    public void execute(@NotNull Runnable action) {
        synchronized (store) {
            action.run();
        }
    }

    /**
     * Makes the store's commit order cover the commits. Returns the store's generation, which
     * changes whenever the order was rebuilt, so node indexes of an earlier load no longer hold.
     */
    public int load(@NotNull Set<CommitId> commits, @NotNull RepositoryAccess info, @NotNull NetListener netListener)
            throws GitException {
        store.update(commits, info::getRepository, netListener);
        return store.getGeneration();
    }

    @NotNull
    public WorkingTreeStore getCache() {
        return store;
    }

    /**
     * The nodes of the store's commits, linked to their parents. A node's index counts from the
     * oldest commit, so parents have lower indexes than their children. The store keeps the
     * nodes until its order is rebuilt, so every handle of it sees the same nodes.
     */
    @NotNull
    public NodeMap getNodeMap() {
        synchronized (store) {
            if (store.getNodeMap() != null) {
                return store.getNodeMap();
            }
            final Map<ObjectId, Long> order = store.getCommitOrder();
            final int count = order.size();
            final NodeMap map = new NodeMap(count, false, Node::getCommitId, Comparator.comparing(CommitId::getHex));
            final Map<ObjectId, Node> byId = new HashMap<>();
            for (Map.Entry<ObjectId, Long> entry : order.entrySet()) {
                final Node node = new Node(CommitIdConverter.toCommitId(entry.getKey()), true) {
                };
                node.setLevel(count - 1 - entry.getValue().intValue());
                node.markInitialized();
                byId.put(entry.getKey(), node);
                map.add(node);
            }
            for (Map.Entry<ObjectId, Node> entry : byId.entrySet()) {
                for (ObjectId parentId : store.getParents(entry.getKey())) {
                    final Node parent = byId.get(parentId);
                    if (parent != null) {
                        entry.getValue().addParent(parent);
                    }
                }
            }
            store.setNodeMap(map);
            return map;
        }
    }

    /**
     * Passes the nodes reachable from the commits (all nodes for a key of the entire cache) to
     * the visitor, highest index first, as long as it returns true.
     */
    public void walk(@NotNull Set<CommitId> commits, @NotNull IndexedNodeVisitor visitor) {
        final NodeMap map = getNodeMap();
        final Set<Node> reached = new HashSet<>();
        if (cacheKey.isEntireCache()) {
            reached.addAll(NodeMapUtil.getNodes(map));
        }
        else {
            final Deque<Node> pending = new ArrayDeque<>();
            for (CommitId commit : commits) {
                final Node node = map.getNode(commit);
                if (node != null) {
                    pending.add(node);
                }
            }
            while (!pending.isEmpty()) {
                final Node node = pending.pop();
                if (reached.add(node)) {
                    pending.addAll((List<Node>) node.getParentNodes());
                }
            }
        }
        final List<Node> sorted = new ArrayList<>(reached);
        sorted.sort(Comparator.comparingInt(Node::getIndex).reversed());
        for (Node node : sorted) {
            if (!visitor.process(node.getIndex(), node)) {
                return;
            }
        }
    }

    /** The Git directory of the store, for log messages. */
    @NotNull
    public String getName() {
        return store.toString();
    }
}
