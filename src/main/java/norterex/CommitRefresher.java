package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Redraws the log window's commits when what is shown about them (hosting data, reviews)
 * changed, as long as a repository is shown.
 */
public final class CommitRefresher {
    private final boolean background;
    private final GraphModel graphModel;
    private final EventBus eventBus;
    private final Clock clock;
    private final LayoutContext layoutContext;
    private final boolean standalone;
    @Nullable
    private NodeCache nodeCache;
    @Nullable
    private RepositoryState state;

    public CommitRefresher(boolean background, @NotNull GraphModel graphModel, @NotNull EventBus eventBus, @NotNull Clock clock, @NotNull LayoutContext layoutContext, boolean standalone) {
        this.background = background;
        this.graphModel = graphModel;
        this.eventBus = eventBus;
        this.clock = clock;
        this.layoutContext = layoutContext;
        this.standalone = standalone;
    }

    /**
     * The repository shown now.
     */
    public void setRepository(@NotNull NodeCache nodeCache, @NotNull RepositoryState state) {
        this.nodeCache = nodeCache;
        this.state = state;
        graphModel.setNodeCache(nodeCache);
    }

    /**
     * Does nothing while no repository is shown.
     */
    public void refresh() {
        if (nodeCache == null) {
            return;
        }
        graphModel.invalidate();
    }
}
