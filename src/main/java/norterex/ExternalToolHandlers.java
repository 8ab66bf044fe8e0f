package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commands of a repository window that hand the selection to programs of the desktop: open
 * the selected files with the program the desktop opens them with, and reveal them in the file
 * manager. The desktop's opener is the setting desktop.opener (xdg-open, open or explorer by
 * platform); the file manager and the terminal are the tools of tools.yml that reveal and open
 * a terminal.
 */
final class ExternalToolHandlers {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.desktop");

    private ExternalToolHandlers() {
    }

    /**
     * Open Externally: opens the selected files (or repositories) with the default tool, the
     * desktop's opener.
     */
    @NotNull
    static SelectionActionHandler createOpen(@NotNull UrlValidator windows, @NotNull Tool defaultTool, @NotNull PathSelector pathSelector, @NotNull ActionContext context) {
        return new ToolHandler(context, (registry, path) -> runTool(registry, defaultTool, path));
    }

    /**
     * Reveal Externally: reveals the selected files (or repositories) in the file manager; with no
     * file manager tool, their directories are opened with the default tool.
     */
    @NotNull
    static SelectionActionHandler createReveal(@NotNull UrlValidator windows, @NotNull Tool defaultTool, @NotNull PathSelector pathSelector, @NotNull ActionContext context) {
        return new ToolHandler(context, (registry, path) -> {
            final Tool reveal = findTool(registry, "revealIn", "");
            runTool(registry, reveal != null ? reveal : defaultTool, reveal != null || path.toFile().isDirectory() ? path : path.getParent());
        });
    }

    /**
     * The work of a tool handler on one path.
     */
    @FunctionalInterface
    private interface PathWork {
        void run(@NotNull ToolRegistry registry, @NotNull Path path) throws IOException, InterruptedException;
    }

    /**
     * Runs its work on each selected path off the UI thread; a program that can't be started is
     * reported.
     */
    private static final class ToolHandler implements SelectionActionHandler {
        private final ActionContext context;
        private final PathWork work;

        ToolHandler(@NotNull ActionContext context, @NotNull PathWork work) {
            this.context = context;
            this.work = work;
        }

        @Override
        public boolean isEnabled(@NotNull ItemSelectionModel selection) {
            return !selectedPaths(selection).isEmpty();
        }

        @Override
        public void perform(@NotNull ItemSelectionModel selection) {
            final ServiceLocator services = context.getServiceLocator();
            final UiContext uiContext = context.getUiContext();
            for (Path path : selectedPaths(selection)) {
                services.getExecutor().execute(() -> {
                    try {
                        work.run(services.getToolRegistry(), path);
                    } catch (IOException e) {
                        MessageDialogs.showError("externalTool", "Open", path + " could not be handed to its program.", e.getMessage(), false, uiContext);
                    } catch (InterruptedException e) {
                        Thread.currentThread().interrupt();
                    }
                });
            }
        }
    }

    /**
     * The UI context of the active window, for commands that are given none.
     */
    @NotNull
    static UiContext getActiveWindow() {
        final Shell shell = Display.getCurrent().getActiveShell();
        return shell != null ? new ShellContext(shell) : new UiContext() {
        };
    }

    /**
     * The window of the UI context, null when it has none.
     */
    @Nullable
    static Shell getShell(@NotNull UiContext uiContext) {
        return uiContext instanceof ShellContext window && !window.getShell().isDisposed() ? window.getShell() : null;
    }

    /**
     * The files selected in the window's file list (its items name them).
     */
    @NotNull
    static List<Path> selectedFiles(@NotNull ItemSelectionModel selection) {
        final List<Path> files = new ArrayList<>();
        for (Object item : selection.getChangeList().getItems()) {
            ((Labelled) item).getLocation().ifPresent(files::add);
        }
        return files;
    }

    /**
     * The selected files, else the roots of the selected repositories.
     */
    @NotNull
    static List<Path> selectedPaths(@NotNull ItemSelectionModel selection) {
        final List<Path> paths = selectedFiles(selection);
        if (paths.isEmpty()) {
            for (Object item : selection.getSelectedItems()) {
                paths.add(((RepoRoot) item).getPath());
            }
        }
        return paths;
    }

    /**
     * The command the desktop opens a file or directory with.
     */
    @NotNull
    static String getDesktopOpener() {
        final String platform = Platform.isMac() ? "open" : Platform.isWindows() ? "explorer" : "xdg-open";
        return fromApplicationDir(Defaults.getString("desktop.opener", platform));
    }

    /**
     * A program a setting names by a relative path (stubs/desktop_open.sh), taken from the
     * application directory; a bare name is looked up on the PATH.
     */
    @NotNull
    static String fromApplicationDir(@NotNull String program) {
        return program.contains("/") && !Path.of(program).isAbsolute() ? InstallInfo.getInstallDir().resolve(program).toString() : program;
    }

    /**
     * Hands the path to the desktop's opener, which shows it with the program it belongs to.
     */
    static void openWithDesktop(@NotNull Path path) throws IOException {
        openWithDesktop(path.toString());
    }

    /**
     * Hands the path or URL to the desktop's opener, which shows it with the program it belongs to
     * (a web page with the browser).
     */
    static void openWithDesktop(@NotNull String target) throws IOException {
        LOG.info("opening " + target);
        new ProcessBuilder(getDesktopOpener(), target).redirectErrorStream(true)
                .redirectOutput(ProcessBuilder.Redirect.DISCARD).start();
    }

    /**
     * The usable tool of the registry whose id starts with the prefix (revealIn, open...Terminal).
     */
    @Nullable
    static Tool findTool(@NotNull ToolRegistry registry, @NotNull String idPrefix, @NotNull String idSuffix) {
        for (Object item : registry.getTools()) {
            final Tool tool = (Tool) item;
            final String id = tool.getId();
            if (id != null && id.startsWith(idPrefix) && id.endsWith(idSuffix) && tool.isUsable()) {
                return tool;
            }
        }
        return null;
    }

    /**
     * Runs the tool on the path: the selected file or directory is the path, its directory the
     * directory of the selection. Returns the tool's output.
     */
    @NotNull
    static String runTool(@NotNull ToolRegistry registry, @NotNull Tool tool, @NotNull Path path) throws IOException, InterruptedException {
        return runTool(registry, tool, path, Map.of());
    }

    /** The same with the selection's variables (head, commit, limit) set. */
    @NotNull
    static String runTool(@NotNull ToolRegistry registry, @NotNull Tool tool, @NotNull Path path, @NotNull Map<String, String> selection) throws IOException, InterruptedException {
        final Path directory = path.toFile().isDirectory() ? path : path.getParent();
        final Map<String, String> variables = new HashMap<>(registry.getSource().getVariables());
        variables.putAll(selection);
        variables.put(Tool.DIR.getName(), path.toString());
        variables.put(Tool.CD.getName(), directory.toString());
        return ToolsActions.run(tool, new ToolSource(variables), directory);
    }
}
