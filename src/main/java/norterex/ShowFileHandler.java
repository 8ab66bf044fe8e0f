package norterex;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Show of a repository window: a selected directory that is a repository of the window (a
 * submodule) is selected in the repository view; a selected file is shown in the file view of
 * the window manager.
 */
final class ShowFileHandler implements SelectionActionHandler {
    private final PathSelector pathSelector;
    private final ActionContext context;

    ShowFileHandler(@NotNull UrlValidator windows, @NotNull PathSelector pathSelector, @NotNull ActionContext context) {
        this.pathSelector = pathSelector;
        this.context = context;
    }

    @Override
    public boolean isEnabled(@NotNull ItemSelectionModel selection) {
        return ExternalToolHandlers.selectedFiles(selection).size() == 1;
    }

    @Override
    public void perform(@NotNull ItemSelectionModel selection) {
        final List<Path> files = ExternalToolHandlers.selectedFiles(selection);
        if (Files.isDirectory(files.get(0))) {
            pathSelector.accept(files.get(0));
            return;
        }
        BlameHandler.openFileView(context.getServiceLocator(), files, OpenTarget.blame);
    }
}
