package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A graph a log load produced, and whether it is ready to be shown.
 */
public final class GraphResult {
    @NotNull
    private final Graph graph;
    private final boolean ready;

    public GraphResult(@NotNull Graph graph, boolean ready) {
        this.graph = graph;
        this.ready = ready;
    }

    @NotNull
    public Graph getGraph() {
        return graph;
    }

    public boolean isReady() {
        return ready;
    }
}
