package norterex;

import java.io.IOException;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Show in File Manager of a repository window: reveals the selected files, or the selected
 * repositories, in the file manager: the reveal tool of tools.yml, else the directory opened
 * with the desktop's opener.
 */
class ShowInFileManagerAction extends SelectionAction {
    private final TaskGroup tasks;

    ShowInFileManagerAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull TaskGroup tasks) {
        super(model, ctx);
        this.tasks = tasks;
        setText("Show in File Manager");
        initialize();
    }

    @Override
    protected boolean isEnabled(@NotNull ItemSelectionModel model) {
        return !getPaths(model).isEmpty();
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return true;
    }

    /**
     * The paths to reveal: the selected files, else the selected repositories.
     */
    @NotNull
    protected List<Path> getPaths(@NotNull ItemSelectionModel model) {
        return ExternalToolHandlers.selectedPaths(model);
    }

    @Override
    protected void perform(@NotNull ItemSelectionModel model) {
        final ToolRegistry registry = ctx.getServiceLocator().getToolRegistry();
        final UiContext uiContext = ctx.getUiContext();
        for (Path path : getPaths(model)) {
            tasks.execute(() -> {
                try {
                    reveal(registry, path);
                } catch (IOException e) {
                    MessageDialogs.showError("showInFileManager", "Show in File Manager", "The file manager could not be started.", e.getMessage(), false, uiContext);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
            });
        }
    }

    /**
     * Reveals the path with the registry's reveal tool, else opens its directory with the
     * desktop's opener.
     */
    static void reveal(@NotNull ToolRegistry registry, @NotNull Path path) throws IOException, InterruptedException {
        final Tool tool = ExternalToolHandlers.findTool(registry, "revealIn", "");
        if (tool != null) {
            ExternalToolHandlers.runTool(registry, tool, path);
            return;
        }
        ExternalToolHandlers.openWithDesktop(path.toFile().isDirectory() ? path : path.getParent());
    }
}
