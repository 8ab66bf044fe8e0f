/*
 * Clones a repository from a URL for a window. On the UI thread it settles the target directory,
 * asking for a parent folder when none is given. A background thread then runs git clone and hands
 * either git's failure output or the new clone back to the UI thread, which registers the clone
 * and opens it.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import org.eclipse.swt.widgets.DirectoryDialog;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Clones the repository of a "clone" link (git://, sourcetree://, github-mac://...): asks for the
 * target folder, runs {@code git clone} in the background and opens the clone in the window.
 */
public final class CloneRequestHandler {
    private final NorteRexApp app;

    public CloneRequestHandler(@NotNull NorteRexApp app) {
        this.app = app;
    }

    /** Runs on the UI thread; with a null dir the user picks the parent folder. */
    public void show(@NotNull String url, @NotNull AppFrame window, @Nullable Path dir, @NotNull UiContext uiContext) {
        ApplicationThread.assertUiThread();
        Path target = dir;
        if (target == null) {
            final DirectoryDialog dialog = new DirectoryDialog(window.getShell());
            dialog.setText("Clone " + url);
            final String parent = dialog.open();
            if (parent == null) {
                return;
            }
            // Folder name: trailing slashes dropped, the text after the last slash kept, a final
            // .git removed, so a/b/app.git/ gives app; a URL of only slashes leaves nothing and
            // gives repository.
            String name = url.replaceAll("/+$", "");
            name = name.substring(name.lastIndexOf('/') + 1).replaceAll("\\.git$", "");
            target = Path.of(parent).resolve(name.isEmpty() ? "repository" : name);
        }
        // A final copy so the lambda can capture it, since target is reassigned above.
        final Path clone = target;
        final Path git = app.getSession().getContext().getGitSettings().getGitExecutable();
        new Thread(() -> {
            try {
                // Without a configured executable the plain git command is run from the PATH; --
                // makes git read a URL that starts with a dash as the repository, not an option.
                final Process process = new ProcessBuilder(git != null ? git.toString() : "git", "clone", "--", url, clone.toString())
                        .redirectErrorStream(true).start();
                // All output is read before waiting, so git cannot stall on a full pipe.
                final String output = new String(process.getInputStream().readAllBytes());
                if (process.waitFor() != 0) {
                    ApplicationThread.runOnUi(() -> MessageDialogs.showError("sgCloneFailed", "Clone", "Cloning " + url + " failed.", output, true, uiContext));
                    return;
                }
                // The clone is added to the repository list first, and the returned entry is what
                // the window opens.
                ApplicationThread.runOnUi(() -> app.getWindowManager().openRepository(
                        app.getSession().getRepoLister().addRepository(clone, true, null), window, false, true));
            } catch (IOException | InterruptedException ex) {
                UrlValidator.LOG.error(ex.getMessage(), ex);
                ApplicationThread.runOnUi(() -> MessageDialogs.showError("sgCloneFailed", "Clone", "Cloning " + url + " failed.", ex.getMessage(), true, uiContext));
            }
        }, "clone").start();
    }
}
