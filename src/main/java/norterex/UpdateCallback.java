package norterex;

import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Shows the interim graphs of a log load in the log's state, with the load's log data and
 * tracking state, until the load is cancelled. It never lets the walk go past its limit.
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

    UpdateCallback(@NotNull LogGraphCache cache, @NotNull OperationContext context, @NotNull LogState state,
                   @NotNull CommitFilter cancel, @Nullable LogData data, @Nullable LogState.TrackingState trackingState,
                   @NotNull RepoRoot root) {
        this.state = state;
        this.cancel = cancel;
        this.data = data;
        this.trackingState = trackingState;
    }

    @Override
    public boolean accept(int runs, @NotNull Supplier<CommitGraphLayout> interim) {
        if (!cancel.isCancelled()) {
            LogGraphCache.updateGraph(state, interim.get(), data, trackingState);
        }
        return false;
    }
}
