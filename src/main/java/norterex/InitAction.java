package norterex;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * Repository > Init: asks for a directory, makes it a new Git repository (a directory that is one
 * already is only added) and shows it in the window.
 */
final class InitAction extends LoggingInit {
    private final KnownRepositories repositories;

    InitAction(@NotNull ItemSelectionModel selectionModel, @NotNull KnownRepositories repositories) {
        super("Init...");
        this.repositories = repositories;
    }

    @Override
    protected void execute() {
        final UiContext uiContext = ExternalToolHandlers.getActiveWindow();
        final Shell window = ExternalToolHandlers.getShell(uiContext);
        final Shell owner = window != null ? window : new Shell();
        final DirectoryDialog dialog = new DirectoryDialog(owner);
        dialog.setText("Init Repository");
        dialog.setMessage("The directory to make a Git repository:");
        final String directory = dialog.open();
        if (window == null) {
            owner.dispose();
        }
        if (directory == null) {
            return;
        }
        try {
            repositories.open(init(Path.of(directory)));
        } catch (GitException e) {
            MessageDialogs.showError("init", "Init Repository", "The repository could not be created.", e.getMessage(), false, uiContext);
        }
    }

    /**
     * Creates a Git repository in the directory, unless it is one already, and returns the
     * directory.
     */
    @NotNull
    static Path init(@NotNull Path directory) {
        if (Files.isDirectory(directory.resolve(".git"))) {
            return directory;
        }
        try (Git git = Git.init().setDirectory(directory.toFile()).call()) {
            return directory;
        } catch (GitAPIException e) {
            throw new GitException(e.getMessage());
        }
    }
}
