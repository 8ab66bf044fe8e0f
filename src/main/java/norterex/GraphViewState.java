package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * What the log window shows: the id of the pane in front ("graph", "branches", "commit", ...) and
 * the graph layout shown in the Graph pane.
 */
public interface GraphViewState {

    @Nullable
    String getMode();

    /** The layout of the shown graph; null before one is shown. */
    @Nullable
    GraphLayoutBase getSelected();
}
