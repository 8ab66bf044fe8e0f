package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives actions the tree model, view state and the window's UI context, and creates command
 * contexts for the repository.
 */
class ActionContext2 implements ActionContext {

    final TreeModel context;
    final WindowState state;
    final ServiceLocator app;
    final RepositoryViewState model;
    final ActionRegistry parent;

    ActionContext2(ActionRegistry registry, TreeModel treeModel, WindowState state, ServiceLocator app, RepositoryViewState viewState) {
        this.parent = registry;
        this.context = treeModel;
        this.state = state;
        this.app = app;
        this.model = viewState;
    }

    @Override
    public @NotNull TreeModel getTreeModel() {
        return this.context;
    }

    @Override
    public @NotNull UiContext getUiContext() {
        // Read from the window state on every call rather than stored.
        return this.state.getUiContext();
    }

    @Override
    public @NotNull CommandContext createCommandContext(final boolean b) {
        // The command context always uses the window's current UI context.
        return this.app.createCommandContext(b, this.getUiContext());
    }

    @Override
    public @NotNull RepositoryViewState getViewState() {
        return this.model;
    }

    @Override
    public LoggingInit getAction(final @NotNull ActionKey key) {
        return this.parent.getAction(key);
    }
}
