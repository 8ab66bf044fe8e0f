package norterex;

import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

/**
 * Tools > Configure Tool of a repository window: asks which tool of tools.yml to configure and
 * for its command-line arguments, and saves them to tools.yml.
 */
final class ConfigureToolHandler implements SelectionActionHandler {
    private final RunnerPopupPanelFactory runner;
    private final ActionContext context;

    ConfigureToolHandler(@NotNull RunnerPopupPanelFactory runner, @NotNull TaskGroup tasks, @NotNull ActionContext context) {
        this.runner = runner;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return !RunToolHandler.getUsableTools(runner.getTools()).isEmpty();
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final ToolRegistry registry = runner.getTools();
        final Tool tool = RunToolHandler.chooseTool(registry, "Configure Tool", context.getUiContext());
        if (tool == null) {
            return;
        }
        final String arguments = new SwtActionDialogs().askText("Configure Tool", "Arguments of " + tool.getLabel() + " (" + tool.getCommand().getProgram() + "):",
                tool.getCommand().getArguments(), context.getUiContext());
        if (arguments != null) {
            setArguments(registry, tool, arguments);
        }
    }

    /**
     * Gives the tool the arguments and saves the tools.
     */
    static void setArguments(@NotNull ToolRegistry registry, @NotNull Tool tool, @NotNull String arguments) {
        tool.getCommand().setArguments(arguments);
        registry.replaceTools(new ArrayList<>(registry.getTools()));
    }
}
