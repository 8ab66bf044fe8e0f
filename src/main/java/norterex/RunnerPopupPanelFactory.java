package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;

/**
 * Where a repository window runs its tools: the tools of tools.yml, and the output panel a run
 * writes to.
 */
public interface RunnerPopupPanelFactory {

    @NotNull
    ToolRegistry getTools();

    /**
     * The panel a run titled title writes its output lines to, from any thread.
     */
    @NotNull
    Consumer<String> createOutputPanel(@NotNull String title);
}
