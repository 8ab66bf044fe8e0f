package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Hands the interim graphs of a log load to the load's context, which writes them into the log's
 * state, with the load's log data and tracking state, until the load is cancelled; the context
 * tells whether the walk may go past its limit.
 */
final class UpdateCallback implements LayoutPolicy {

    @NotNull
    private final LogState state;
    @NotNull
    private final CommitFilter cancel;
    @Nullable
    private final LogData data;
    @Nullable
    private final LogState.TrackingState trackingState;
    @NotNull
    private final LogGraphCache cache;
    @NotNull
    private final OperationContext context;

    UpdateCallback(@NotNull LogGraphCache cache, @NotNull OperationContext context, @NotNull LogState state,
                   @NotNull CommitFilter cancel, @Nullable LogData data, @Nullable LogState.TrackingState trackingState,
                   @NotNull RepoRoot root) {
        this.state = state;
        this.cancel = cancel;
        this.data = data;
        this.trackingState = trackingState;
        this.cache = cache;
        this.context = context;
    }

    @Override
    public boolean accept(int runs, @NotNull Supplier<CommitGraphLayout> interim) {
        if (cancel.isCancelled()) {
            return false;
        }
        final CommitGraphLayout layout = interim.get();
        if (cache.getLog() != state) {
            // a refresh builds a new state, which no view shows before the refresh ends
            LogGraphCache.updateGraph(state, layout, data, trackingState);
            return false;
        }
        return context.process(runs, new GraphResult(layout, !layout.getCommitList().isEmpty()), cache,
                () -> LogGraphCache.updateGraph(state, layout, data, trackingState));
    }
}
