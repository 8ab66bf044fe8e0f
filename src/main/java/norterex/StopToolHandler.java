package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Tools > Stop Tool of a repository window: stops the tools that Run Tool started and that still
 * run.
 */
final class StopToolHandler implements SelectionActionHandler {
    private final RunnerPopupPanelFactory runner;

    StopToolHandler(@NotNull RunnerPopupPanelFactory runner, @NotNull TaskGroup tasks, @NotNull ActionContext context) {
        this.runner = runner;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return RunToolHandler.isRunning(runner);
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        RunToolHandler.stopAll(runner);
    }
}
