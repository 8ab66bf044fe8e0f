package norterex;

import java.util.Collection;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The view a log graph is shown in: its row hit tester, its selection, whether it is active or
 * disposed, and its loading indicator.
 */
public interface GraphContext {

    /**
     * Whether a payload was worked out in another context than the given one, or in one that is
     * disposed by now. A revelation without a payload is never outdated.
     */
    static boolean isOutdated(@Nullable RevelationPayload payload, @NotNull GraphContext context) {
        return payload != null && (payload.getContext() != context || context.isDisposed());
    }

    boolean isDisposed();

    /** Whether the view is shown, so loads for its rows are worth scheduling. */
    boolean isActive();

    @NotNull
    HitTester getHitTester();

    @NotNull
    Collection getSelectedCommits();

    /** The selected commits as the log's refs ({@link CommitRefs}). */
    @NotNull
    ItemSelection getSelected();

    /** Shows or hides the view's loading indicator. */
    void setLoading(boolean loading);

    void addDisposeListener(@NotNull Runnable listener);

    /** The graph shown, null for none. */
    @Nullable
    Graph getCurrentGraph();

    /**
     * Shows the graph (null shows none). The entry is what the view showed of the graph's
     * repository before, null when it is shown for the first time (recreated); the update names
     * the commits to select. Returns whether the view shows the graph.
     */
    boolean update(@Nullable Graph graph, @Nullable CacheEntry entry, boolean recreated, @Nullable GraphUpdate update);
}
