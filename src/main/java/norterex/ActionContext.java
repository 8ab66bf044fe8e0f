package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the actions of a repository window work with: its tree model, view state and UI context,
 * command contexts for the repository, and the window's other actions by key.
 */
public interface ActionContext {
    @NotNull
    TreeModel getTreeModel();

    @NotNull
    UiContext getUiContext();

    @NotNull
    CommandContext createCommandContext(boolean b);

    @NotNull
    RepositoryViewState getViewState();

    /**
     * Null when no action is bound to the key.
     */
    @Nullable
    LoggingInit getAction(@NotNull ActionKey key);
}
