package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The item a {@link NodeRowFilter} checks for a loaded log: the log's current commit graph.
 */
public final class NodeItem {

    @NotNull
    private final CommitGraphLayout layout;

    private NodeItem(@NotNull CommitGraphLayout layout) {
        this.layout = layout;
    }

    @NotNull
    public static NodeItem of(@NotNull CommitGraphLayout layout) {
        return new NodeItem(layout);
    }

    @NotNull
    public CommitGraphLayout getLayout() {
        return layout;
    }
}
