package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tools > Run Tool of a repository window: asks which tool of tools.yml to run and runs it on the
 * selected file or repository in the window's task group; its output goes to an output panel,
 * line by line. A run can be stopped with {@link StopToolHandler}.
 */
final class RunToolHandler implements SelectionActionHandler {
    /**
     * The tool processes running for each window's runner, until they end or are stopped.
     */
    private static final Map<RunnerPopupPanelFactory, Set<Process>> RUNNING = Collections.synchronizedMap(new WeakHashMap<>());

    private final RunnerPopupPanelFactory runner;
    private final TaskGroup tasks;
    private final ActionContext context;

    RunToolHandler(@NotNull RunnerPopupPanelFactory runner, @NotNull TaskGroup tasks, @NotNull ActionContext context) {
        this.runner = runner;
        this.tasks = tasks;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return ExternalToolHandlers.selectedPaths(selection).size() == 1 && !getUsableTools(runner.getTools()).isEmpty();
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final Tool tool = chooseTool(runner.getTools(), "Run Tool", context.getUiContext());
        if (tool == null) {
            return;
        }
        final Path path = ExternalToolHandlers.selectedPaths(selection).get(0);
        final Consumer<String> output = runner.createOutputPanel(tool.getLabel());
        tasks.execute(() -> {
            try {
                output.accept(tool.getLabel() + " ended with exit code " + run(runner, tool, path, output) + ".");
            } catch (IOException e) {
                output.accept(tool.getLabel() + " failed: " + e.getMessage());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
    }

    @NotNull
    static List<Tool> getUsableTools(@NotNull ToolRegistry registry) {
        final List<Tool> tools = new ArrayList<>();
        for (Object item : registry.getTools()) {
            if (((Tool) item).isUsable()) {
                tools.add((Tool) item);
            }
        }
        return tools;
    }

    /**
     * Asks for one of the usable tools; null when cancelled.
     */
    @Nullable
    static Tool chooseTool(@NotNull ToolRegistry registry, @NotNull String title, @NotNull UiContext uiContext) {
        final List<Tool> tools = getUsableTools(registry);
        final List<String> labels = new ArrayList<>();
        for (Tool tool : tools) {
            labels.add(tool.getLabel());
        }
        final int chosen = new SwtActionDialogs().choose(title, "Tool:", labels, 0, uiContext);
        return chosen < 0 ? null : tools.get(chosen);
    }

    /**
     * Runs the tool on the path, handing its output lines on, and returns its exit code; the
     * process is stoppable while it runs.
     */
    static int run(@NotNull RunnerPopupPanelFactory runner, @NotNull Tool tool, @NotNull Path path, @NotNull Consumer<String> output) throws IOException, InterruptedException {
        final Path directory = path.toFile().isDirectory() ? path : path.getParent();
        final Map<String, String> variables = new HashMap<>(runner.getTools().getSource().getVariables());
        variables.put(Tool.DIR.getName(), path.toString());
        variables.put(Tool.CD.getName(), directory.toString());
        final String[] command = tool.getCommand().resolve(new VariableResolver(new ToolSource(variables)));
        final Process process = new ProcessBuilder(command).directory(directory.toFile()).redirectErrorStream(true).start();
        process.getOutputStream().close();
        final Set<Process> running = RUNNING.computeIfAbsent(runner, key -> Collections.synchronizedSet(new LinkedHashSet<>()));
        running.add(process);
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), StandardCharsets.UTF_8))) {
            for (String line = reader.readLine(); line != null; line = reader.readLine()) {
                output.accept(line);
            }
            return process.waitFor();
        } finally {
            running.remove(process);
        }
    }

    /**
     * Stops the tools running for the runner; returns how many were running.
     */
    static int stopAll(@NotNull RunnerPopupPanelFactory runner) {
        final Set<Process> running = RUNNING.getOrDefault(runner, Collections.emptySet());
        final List<Process> processes;
        synchronized (running) {
            processes = new ArrayList<>(running);
        }
        for (Process process : processes) {
            process.descendants().forEach(ProcessHandle::destroy);
            process.destroy();
        }
        return processes.size();
    }

    static boolean isRunning(@NotNull RunnerPopupPanelFactory runner) {
        return !RUNNING.getOrDefault(runner, Collections.emptySet()).isEmpty();
    }
}
