package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The items of the Tools menu: one action per usable tool shown by default, run on the open
 * repository. The action passes the tool's output (stdout and stderr, and the exit code when it
 * is not 0) to the output sink and reports the repository changed to the {@link RepoSource}.
 */
public final class ToolsActions {
    private ToolsActions() {
    }

    /**
     * The selection's variables (head, commit, limit) are handed to the tools; a tool that uses
     * the commit is enabled only with one.
     */
    @NotNull
    public static List<LoggingInit> createActions(@NotNull ToolRegistry registry, @NotNull Path repository, @NotNull Map<String, String> selection,
            @NotNull UiContext uiContext, @NotNull Consumer<String> output, @NotNull RepoSource repoSource) {
        List<LoggingInit> actions = new ArrayList<>();
        for (Object item : registry.getTools()) {
            Tool tool = (Tool) item;
            if (tool.isUsable() && tool.isDefaultOn()) {
                LoggingInit action = new ToolAction(tool, registry.getSource(), repository, selection, uiContext, output, repoSource);
                action.setEnabled(tool.supports(selection.containsKey(Tool.INDEX.getName())));
                actions.add(action);
            }
        }
        return actions;
    }

    /**
     * The tools item of the tray icon's menu: asks for a repository folder, runs the usable tools
     * shown by default there and shows their output. Null when there is no such tool.
     */
    @Nullable
    public static LoggingInit create(@NotNull ToolRegistry registry, @NotNull RepoSource repoSource, @NotNull UiContext uiContext) {
        boolean any = false;
        for (Object item : registry.getTools()) {
            Tool tool = (Tool) item;
            any |= tool.isUsable() && tool.isDefaultOn();
        }
        if (!any) {
            return null;
        }
        return new LoggingInit("Run Tools in Repository...") {
            @Override
            protected void perform() {
                Shell shell = uiContext instanceof ShellContext ? ((ShellContext) uiContext).getShell() : new Shell(Display.getCurrent());
                DirectoryDialog dialog = new DirectoryDialog(shell);
                dialog.setText("Run Tools in Repository");
                String selected = dialog.open();
                if (!(uiContext instanceof ShellContext)) {
                    shell.dispose();
                }
                if (selected == null) {
                    return;
                }
                StringBuilder output = new StringBuilder();
                for (LoggingInit action : createActions(registry, Path.of(selected), Map.of(), uiContext, text -> output.append(text).append(System.lineSeparator()), repoSource)) {
                    action.trigger();
                }
                MessageDialogs.showMessage("toolsOutput", "Run Tools in Repository", "The tools ran in " + selected + ".", output.toString(), true, uiContext);
            }
        };
    }

    /**
     * Runs the tool in the repository, with the selection variables set to the repository, and
     * returns its output.
     */
    @NotNull
    static String run(@NotNull Tool tool, @NotNull ToolSource source, @NotNull Path repository) throws IOException, InterruptedException {
        Map<String, String> variables = new java.util.HashMap<>(source.getVariables());
        variables.putIfAbsent(Tool.DIR.getName(), repository.toString());
        variables.putIfAbsent(Tool.CD.getName(), repository.toString());
        String[] command = tool.getCommand().resolve(new VariableResolver(new ToolSource(variables)));
        Process process = new ProcessBuilder(command)
                .directory(repository.toFile())
                .redirectErrorStream(true)
                .start();
        process.getOutputStream().close();
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try (InputStream in = process.getInputStream()) {
            in.transferTo(buffer);
        }
        int exitCode = process.waitFor();
        String text = buffer.toString(StandardCharsets.UTF_8);
        return exitCode == 0 ? text : text + "\n" + tool.getLabel() + " ended with exit code " + exitCode + ".";
    }

    /**
     * Runs the tool with the selection's variables; a tool using the patch file first asks for it
     * (cancel runs nothing), one asking for confirmation runs only when the user agrees to its
     * text with the variables filled in.
     */
    private static final class ToolAction extends LoggingInit {
        private final Tool tool;
        private final ToolSource source;
        private final Path repository;
        private final Map<String, String> selection;
        private final UiContext uiContext;
        private final Consumer<String> output;
        private final RepoSource repoSource;

        ToolAction(Tool tool, ToolSource source, Path repository, Map<String, String> selection, UiContext uiContext, Consumer<String> output, RepoSource repoSource) {
            super(tool.getLabel());
            this.tool = tool;
            this.source = source;
            this.repository = repository;
            this.selection = selection;
            this.uiContext = uiContext;
            this.output = output;
            this.repoSource = repoSource;
        }

        @Override
        protected void execute() {
            final Map<String, String> variables = new java.util.HashMap<>(source.getVariables());
            variables.putAll(selection);
            final ActionDialogs dialogs = LocalChanges.dialogs();
            try {
                if (tool.getCommand().toString().contains(Tool.PATCH.getValue())) {
                    final Path patch = dialogs.askFile(tool.getLabel(), false, uiContext);
                    if (patch == null) {
                        return;
                    }
                    variables.put(Tool.PATCH.getName(), patch.toString());
                }
                final String confirmation = tool.getConfirmation();
                if (confirmation != null && !dialogs.confirm(tool.getLabel(),
                        CommandLine.replace(confirmation, new VariableResolver(new ToolSource(variables))), "Yes", uiContext)) {
                    return;
                }
                output.accept(ToolsActions.run(tool, new ToolSource(variables), repository));
                // the tool may have changed the repository: the windows showing it read it again
                repoSource.changed(repository);
            } catch (IOException e) {
                output.accept(tool.getLabel() + " failed: " + e.getMessage());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }
}
