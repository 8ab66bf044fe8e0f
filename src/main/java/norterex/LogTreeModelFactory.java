package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;

/**
 * The log window's tree model factory, with the window's session state.
 */
final class LogTreeModelFactory extends TreeModelFactory {
    private final LogView view;
    private final SessionState sessionState;

    LogTreeModelFactory(@NotNull LogView view, @NotNull SessionState sessionState) {
        super(view.context.getFileWatcher(), view.context.getCommandLauncher(), new CachedConfigLookup(() -> view.context.getCommandLauncher()));
        this.view = view;
        this.sessionState = sessionState;
    }

    /**
     * Shows the change in the status bar and reads the changed repository again (the selected one
     * when the target is not a repository), as after the window's other jobs.
     */
    @Override
    public void notifyChanged(@NotNull Object target, @NotNull Object change, boolean refresh) {
        sessionState.getOutputSink().accept(String.valueOf(change));
        ApplicationThread.asyncExec(() -> view.refresh(true, Collections.singleton(RefreshScope.ALL), RefreshMode.DEFAULT,
                target instanceof GitEnvironment environment ? environment.getPath() : null), view.getShell());
    }
}
