package norterex;

import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Show in File Manager of a file list's context menu: shown for selected files only, and reveals
 * them.
 */
final class ShowInFileManagerContextAction extends ShowInFileManagerAction {
    ShowInFileManagerContextAction(@NotNull ItemSelectionModel model, @NotNull ActionContext ctx, @NotNull TaskGroup tasks) {
        super(model, ctx, tasks);
    }

    @Override
    protected boolean isVisible(@NotNull ItemSelectionModel model) {
        return !ExternalToolHandlers.selectedFiles(model).isEmpty();
    }

    @NotNull
    @Override
    protected List<Path> getPaths(@NotNull ItemSelectionModel model) {
        return ExternalToolHandlers.selectedFiles(model);
    }
}
