package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The walker of an unfiltered log graph: keeps every node and passes it straight on, and links it
 * to its parents (in their order) once all of them have been walked; finish links the rest to the
 * nodes it is given for the parents never walked. It reports no refs of its own.
 */
final class DirectWalker implements Walker {
    @NotNull
    private final CommitSink sink;
    private boolean done;
    private final Map<CommitId, Commit> nodes = new HashMap<>();
    /** The walked nodes whose parents have not all been walked yet, with their parent ids. */
    private final Map<Commit, CommitId[]> unlinked = new LinkedHashMap<>();
    /** For each parent id not walked yet, the nodes waiting for it; and how many each still waits for. */
    private final Map<CommitId, List<Commit>> waiting = new HashMap<>();
    private final Map<Commit, Integer> missingCounts = new HashMap<>();

    DirectWalker(@NotNull CommitSink sink) {
        this.sink = sink;
    }

    @Override
    public boolean addNode(@NotNull Commit commit, @NotNull CommitId[] parentIds, @NotNull CommitFilter cancelToken) {
        nodes.put(commit.getCommitId(), commit);
        int missing = 0;
        for (CommitId parentId : parentIds) {
            if (!nodes.containsKey(parentId)) {
                waiting.computeIfAbsent(parentId, id -> new ArrayList<>()).add(commit);
                missing++;
            }
        }
        if (missing > 0) {
            unlinked.put(commit, parentIds);
            missingCounts.put(commit, missing);
        } else {
            link(commit, parentIds, nodes::get);
        }
        // only the nodes that waited for this one are looked at
        final List<Commit> children = waiting.remove(commit.getCommitId());
        if (children != null) {
            for (Commit child : children) {
                if (missingCounts.merge(child, -1, Integer::sum) == 0) {
                    missingCounts.remove(child);
                    link(child, unlinked.remove(child), nodes::get);
                }
            }
        }
        sink.consume(commit);
        return true;
    }

    private void link(@NotNull Commit commit, @NotNull CommitId[] parentIds, @NotNull Function<CommitId, Commit> parentOf) {
        for (CommitId parentId : parentIds) {
            commit.addParent(nodes.computeIfAbsent(parentId, parentOf));
        }
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @NotNull
    @Override
    public Set<RefEntry> finish(boolean complete, @NotNull Function<CommitId, Commit> missingNode) {
        unlinked.forEach((commit, parentIds) -> link(commit, parentIds, missingNode));
        unlinked.clear();
        waiting.clear();
        missingCounts.clear();
        done = true;
        return Collections.emptySet();
    }
}
