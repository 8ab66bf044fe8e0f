/*
 * Runs when a window starts with no reopened repositories. It asks the user for a folder with an
 * SWT directory dialog on the window's shell, then opens the chosen path in that same window. The
 * path goes to the lister's addRepository, and its result goes to the window manager's
 * openRepository. It does nothing when the shell is missing or disposed, or when the startup
 * policy turns the selection off.
 */
package norterex;

import java.nio.file.Path;

import org.eclipse.swt.widgets.DirectoryDialog;
import org.eclipse.swt.widgets.Shell;
import org.jetbrains.annotations.NotNull;

/**
 * The repository selection a window shows at start when no repositories were reopened: asks for a
 * repository folder and opens it in the window.
 */
final class RepositorySelectionRunnable implements Runnable {
    private final UrlValidator windowManager;
    private final RepoLister lister;
    private final AppFrame window;
    private final StartupPolicy policy;

    RepositorySelectionRunnable(@NotNull UrlValidator windowManager, @NotNull RepoLister lister, @NotNull AppFrame window, @NotNull StartupPolicy policy) {
        this.windowManager = windowManager;
        this.lister = lister;
        this.window = window;
        this.policy = policy;
    }

    @Override
    public void run() {
        final Shell shell = window.getShell();
        // A disposed shell cannot parent the dialog, so these checks come before the dialog is
        // built.
        if (shell == null || shell.isDisposed() || !policy.isShowSelection()) {
            return;
        }
        final DirectoryDialog dialog = new DirectoryDialog(shell);
        dialog.setText("Open Repository");
        final String selected = dialog.open();
        // SWT's open() returns null when the user cancels, and then nothing is added or opened.
        if (selected == null) {
            return;
        }
        final Path path = Path.of(selected);
        windowManager.openRepository(lister.addRepository(path, true, null), window, false, true);
    }
}
