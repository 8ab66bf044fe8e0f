package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The action context a repository window's context actions run in: the window's context, with the
 * repository selected in it, and the queue their editor tasks run in (the window's task group;
 * the editor then opens over the window).
 */
public final class ActionIssuer implements ActionContext {
    private final ItemSelectionModel selection;
    private final ActionContext context;
    private final TaskGroup tasks;

    public ActionIssuer(@NotNull ItemSelectionModel selection, @NotNull ActionContext context, @NotNull TaskGroup tasks) {
        this.selection = selection;
        this.context = context;
        this.tasks = tasks;
    }

    void addListener(@NotNull Runnable listener) {
        selection.addListener(listener);
    }

    /**
     * The queue of the window's editor tasks.
     */
    @NotNull
    public EditorQueue getTaskQueue() {
        return this::run;
    }

    /**
     * A queue that runs editor tasks one after another.
     */
    @FunctionalInterface
    public interface EditorQueue {
        void add(@NotNull EditorTask task);
    }

    /**
     * Runs the task in the window's task group with the Git config schema; its UI step then runs
     * on the UI thread.
     */
    private void run(@NotNull EditorTask task) {
        final UiContext uiContext = getUiContext();
        final ViewContext view = new ActionContextServices(this);
        tasks.execute(() -> {
            final UiResult result = task.run(view, SchemaContext.GIT_CONFIG, context.getServiceLocator(), uiContext);
            if (result != null) {
                ApplicationThread.invokeLater(() -> result.show(uiContext));
            }
        });
    }

    /**
     * The repository selected in the window; null when none or several are.
     */
    @Nullable
    @Override
    public RepoRoot getRepo() {
        return selection.getSingleItem();
    }

    @Override
    public @NotNull TreeModel getTreeModel() {
        return context.getTreeModel();
    }

    @Override
    public @NotNull UiContext getUiContext() {
        return context.getUiContext();
    }

    @Override
    public @NotNull CommandContext createCommandContext(boolean interactive) {
        return context.createCommandContext(interactive);
    }

    @Override
    public @NotNull RepositoryViewState getViewState() {
        return context.getViewState();
    }

    @Override
    public @Nullable LoggingInit getAction(@NotNull ActionKey key) {
        return context.getAction(key);
    }

    @Override
    public @NotNull ServiceLocator getServiceLocator() {
        return context.getServiceLocator();
    }

    @Override
    public @NotNull JobRunner getJobRunner() {
        return context.getJobRunner();
    }
}
