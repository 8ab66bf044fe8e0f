package norterex;

import java.util.Collections;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The walker of an unfiltered log graph: keeps every node and passes it straight on. It waits for
 * no node, so finish makes none and reports no refs of its own.
 */
final class DirectWalker implements Walker {
    @NotNull
    private final CommitSink sink;
    private boolean done;

    DirectWalker(@NotNull CommitSink sink) {
        this.sink = sink;
    }

    @Override
    public boolean addNode(@NotNull Commit commit, @NotNull CommitId[] parentIds, @NotNull CommitFilter cancelToken) {
        sink.consume(commit);
        return true;
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @NotNull
    @Override
    public Set<RefEntry> finish(boolean complete, @NotNull Function<CommitId, Commit> missingNode) {
        done = true;
        return Collections.emptySet();
    }
}
