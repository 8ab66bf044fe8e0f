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

    /**
     * The application's services the actions work with: git, the window manager, tools, settings.
     */
    @NotNull
    ServiceLocator getServiceLocator();

    /**
     * The repository the actions work on, null when the context has none selected.
     */
    @Nullable
    default RepoRoot getRepo() {
        return null;
    }

    /**
     * The item of the window's views the actions target.
     */
    @NotNull
    default ItemTarget getTarget() {
        return ItemTarget.NONE;
    }

    /**
     * The kind of window the actions serve: a repository window unless the context says otherwise.
     */
    @NotNull
    default ActionScope getScope() {
        return ActionScope.REPOSITORY;
    }

    /** Runs the window's git jobs in the background. */
    @NotNull
    JobRunner getJobRunner();
}
