package norterex;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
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

    DirectWalker(@NotNull CommitSink sink) {
        this.sink = sink;
    }

    @Override
    public boolean addNode(@NotNull Commit commit, @NotNull CommitId[] parentIds, @NotNull CommitFilter cancelToken) {
        nodes.put(commit.getCommitId(), commit);
        if (parentIds.length > 0) {
            unlinked.put(commit, parentIds);
        }
        for (Iterator<Map.Entry<Commit, CommitId[]>> it = unlinked.entrySet().iterator(); it.hasNext(); ) {
            final Map.Entry<Commit, CommitId[]> entry = it.next();
            if (Arrays.stream(entry.getValue()).allMatch(nodes::containsKey)) {
                link(entry.getKey(), entry.getValue(), nodes::get);
                it.remove();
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
        done = true;
        return Collections.emptySet();
    }
}
