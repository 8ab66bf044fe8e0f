package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives actions the tree model, view state and the window's UI context, and creates command
 * contexts for the repository. Each window has its own: a repository window's is made by its
 * action registry, a log window's by its actions.
 */
class ActionContext2 implements ActionContext {

    final TreeModel context;
    final AppFrame state;
    final ServiceLocator app;
    final RepositoryViewState model;
    final ActionRegistrar parent;
    final JobRunner jobRunner;
    final ActionScope scope;

    ActionContext2(BaseActionRegistry registry, TreeModel treeModel, WindowState state, ServiceLocator app, RepositoryViewState viewState) {
        this(registry, registry.getJobRunner(), ActionScope.REPOSITORY, treeModel, state.getFrame(), app, viewState);
    }

    /**
     * The context of a window whose actions registrar gives by key, running its jobs with
     * jobRunner.
     */
    ActionContext2(ActionRegistrar registrar, JobRunner jobRunner, ActionScope scope, TreeModel treeModel, AppFrame frame, ServiceLocator app, RepositoryViewState viewState) {
        this.parent = registrar;
        this.jobRunner = jobRunner;
        this.scope = scope;
        this.context = treeModel;
        this.state = frame;
        this.app = app;
        this.model = viewState;
    }

    @Override
    public @NotNull TreeModel getTreeModel() {
        return this.context;
    }

    @Override
    public @NotNull UiContext getUiContext() {
        // Read from the window on every call rather than stored.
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

    @Override
    public @NotNull ServiceLocator getServiceLocator() {
        return this.app;
    }

    @Override
    public @NotNull JobRunner getJobRunner() {
        return this.jobRunner;
    }

    @Override
    public @NotNull ActionScope getScope() {
        return this.scope;
    }
}
