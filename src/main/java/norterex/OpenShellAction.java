package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.jetbrains.annotations.NotNull;

/**
 * Open Terminal of a repository window: opens a terminal in the selected repository (or the
 * directory of the selected file): the terminal tool of tools.yml, else the program of the
 * setting desktop.terminal, started in that directory.
 */
final class OpenShellAction extends LoggingInit {
    private final AppFrame frame;
    private final ItemSelectionModel selection;
    private final UrlValidator windows;

    OpenShellAction(@NotNull AppFrame frame, @NotNull ItemSelectionModel selection, @NotNull UrlValidator windows) {
        super(ShellTexts.title());
        this.frame = frame;
        this.selection = selection;
        this.windows = windows;
        selection.addListener(this::updateEnabled);
    }

    @Override
    protected boolean isEnabled() {
        return super.isEnabled() && ExternalToolHandlers.selectedPaths(selection).size() == 1;
    }

    @Override
    protected void execute() {
        final Path path = ExternalToolHandlers.selectedPaths(selection).get(0);
        final Path directory = path.toFile().isDirectory() ? path : path.getParent();
        final ToolRegistry registry = windows.context.getTools();
        final Thread thread = new Thread(() -> {
            try {
                openTerminal(registry, directory);
            } catch (IOException e) {
                MessageDialogs.showError("openTerminal", ShellTexts.title(), "No terminal could be started in " + directory + ".", e.getMessage(), false, frame.getUiContext());
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }, "Terminal");
        thread.setDaemon(true);
        thread.start();
    }

    /**
     * Starts the terminal tool of the registry in the directory, else the program of the setting
     * desktop.terminal.
     */
    static void openTerminal(@NotNull ToolRegistry registry, @NotNull Path directory) throws IOException, InterruptedException {
        final Tool tool = ExternalToolHandlers.findTool(registry, "open", "Terminal");
        if (tool != null) {
            ExternalToolHandlers.runTool(registry, tool, directory);
            return;
        }
        new ProcessBuilder(ExternalToolHandlers.fromApplicationDir(Defaults.getString("desktop.terminal", "x-terminal-emulator"))).directory(directory.toFile())
                .redirectErrorStream(true).redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }
}
