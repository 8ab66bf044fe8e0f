package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Handles the repositories tree of a log window: the repository actions and tools it offers for
 * its entries, and the viewers it opens for them. So far it only tracks whether the tree has the
 * focus; nothing reads its actions yet.
 */
public final class RepositoryTreeHandler {
    private boolean focused;

    /**
     * @param showTools whether the tools of tools.yml are offered for the entries
     */
    public RepositoryTreeHandler(@NotNull Map<RepositoryActionKind, Action> actions, @NotNull ToolRegistry tools, boolean showTools, @NotNull ViewerFactory viewerFactory,
            @NotNull LogSelectionController selectionController, @NotNull RepoLister repositories, @NotNull UiContext uiContext) {
    }

    /**
     * Another pane got the focus.
     */
    public void clearFocus() {
        focused = false;
    }
}
