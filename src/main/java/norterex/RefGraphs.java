package norterex;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Moves refs onto the commits of a path log. A path log holds only the commits that changed the
 * path, so a ref usually points to a commit outside it; the ref then belongs to the nearest
 * commits of the log its commit reaches.
 */
public final class RefGraphs {

    private RefGraphs() {
    }

    /**
     * @param logCommits the commits of the path log
     * @param refs       the refs per commit they point to
     * @param cache      the commit cache that knows the parents
     * @return the refs per commit of the log
     */
    @NotNull
    public static PathCache<RefName> build(@NotNull Set<CommitId> logCommits, @NotNull PathCache<RefName> refs,
                                           @NotNull CacheHandle cache) {
        final PathCache<RefName> result = PathCache.create();
        final NodeMap nodes = cache.getNodeMap();
        for (Object key : refs.keySet()) {
            final CommitId tip = (CommitId) key;
            final Set<RefName> names = refs.get(tip);
            if (logCommits.contains(tip)) {
                names.forEach(name -> result.put(tip, name));
                continue;
            }
            final Node tipNode = nodes.getNode(tip);
            if (tipNode == null) {
                continue;
            }
            final Set<Node> seen = new HashSet<>();
            final Deque<Node> todo = new ArrayDeque<>();
            todo.add(tipNode);
            while (!todo.isEmpty()) {
                final Node node = todo.removeFirst();
                if (!seen.add(node)) {
                    continue;
                }
                final CommitId id = node.getCommitId();
                // The walk stops at the first log commits on each line of history.
                if (id != null && logCommits.contains(id)) {
                    names.forEach(name -> result.put(id, name));
                    continue;
                }
                todo.addAll((List<Node>) node.getParentNodes());
            }
        }
        return result;
    }
}
