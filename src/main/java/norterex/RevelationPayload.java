package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a log graph worked out for a revelation, tied to the graph context it was worked out in; it
 * is outdated once that context is gone or another one shows the graph.
 */
public final class RevelationPayload {
    @NotNull
    private final GraphContext context;

    public RevelationPayload(@NotNull GraphContext context) {
        this.context = context;
    }

    @NotNull
    public GraphContext getContext() {
        return context;
    }
}
