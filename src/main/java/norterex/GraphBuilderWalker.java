package norterex;

import java.util.HashSet;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * The walker of a filtered log graph that hands the walked commits to a graph builder (plain or
 * topological) and collects the refs of the commits the builder kept.
 */
public final class GraphBuilderWalker implements Walker {
    @NotNull
    private final GraphBuilder builder;
    @NotNull
    private final CommitWalk walk;
    private final Set<RefEntry> refs = new HashSet<>();
    private boolean done;

    public GraphBuilderWalker(@NotNull GraphBuilder builder, @NotNull CommitWalk walk) {
        this.builder = builder;
        this.walk = walk;
    }

    @Override
    public boolean addNode(@NotNull Commit commit, @NotNull CommitId[] parentIds, @NotNull CommitFilter cancelToken) {
        for (Object ref : commit.getRefs()) {
            refs.add((RefEntry) ref);
        }
        return builder.add(walk.walked(commit), parentIds, cancelToken);
    }

    @Override
    public boolean isDone() {
        return done;
    }

    @NotNull
    @Override
    public Set<RefEntry> finish(boolean complete, @NotNull Function<CommitId, Commit> missingNode) {
        for (Object commit : builder.collect(true, new CollectContext() {
        })) {
            refs.removeAll(((Commit) commit).getRefs());
        }
        done = true;
        return refs;
    }
}
