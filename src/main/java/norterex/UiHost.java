package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The user-interface side of a repository context: its views, tabs and view state.
 */
public interface UiHost {
    /** A handle on a new view; a standalone view is made without a UI context. */
    @NotNull
    ViewHandle createViewHandle(boolean standalone, @NotNull UiContext uiContext);

    @NotNull
    HistoryView createHistoryView(RepoRequest historyRequest);

    @NotNull
    TabView createTabView(@NotNull GitEnvironment environment, int index, boolean standalone, @NotNull UiContext uiContext);

    @NotNull
    LogView getLogView();

    @NotNull
    ToolSet getToolSet();

    @NotNull
    SelectionContext getSelectionContext();

    @NotNull
    DetailsHost getDetailsHost();

    @NotNull
    Viewable getViewable();

    @NotNull
    TreeModel getTree();

    @NotNull
    ViewContext getViewContext();

    @NotNull
    LoadSettings getTableHost();

    @NotNull
    UpdateSettings createUpdateSettings(@NotNull UiContext uiContext);

    @NotNull
    ContextHost asContextHost();
}
