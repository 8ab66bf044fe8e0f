package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the panes of a log window share for their menus and rules: the program's context and the
 * window's view state.
 */
public class DetailsPanelHost {
    @NotNull
    final ServiceLocator appContext;
    @NotNull
    final GraphViewState graphState;
    /** The branch actions of the window's row menus; null while the window has none. */
    @Nullable
    BranchActions branchActions;

    public DetailsPanelHost(@NotNull ServiceLocator appContext, @NotNull GraphViewState graphState) {
        this.appContext = appContext;
        this.graphState = graphState;
    }
}
