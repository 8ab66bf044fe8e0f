/*
 * Builds a Subversion repository with svnadmin and svn import, and a git repository whose index
 * holds a gitlink at lib whose .gitmodules URL is that Subversion repository, with nothing cloned
 * there yet. It then opens the main window through the app's window manager, selects the
 * repository in the directories tree and fires Initialize... from the menu bar. Two timer-driven
 * answerers reply to the dialogs as they appear: the first types lib, the second presses OK on the
 * URL page unchanged. Events are pumped until git config holds the URL, then the cloned file and
 * the git svn commit trailer are checked.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Submodule > Initialize... of the main window the app's window manager opens (under a display,
 * with svnadmin; skipped otherwise), on a submodule whose URL is a Subversion repository's: the
 * URL page shows the URL and its OK clones the repository into the submodule through git svn.
 */
class SubmoduleInitSvnWindowTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Standard error is merged into the output, which is read fully before waitFor, so an empty
     * result means the command printed nothing at all.
     */
    private static String run(Path directory, String... args) throws Exception {
        final Process process = new ProcessBuilder(List.of(args)).directory(directory.toFile()).redirectErrorStream(true).start();
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }

    /**
     * Depth first, the control before its children; text is matched only against Buttons, and a
     * Tree with no items is passed over, so the call at 648 finds the first tree that already
     * lists something.
     */
    private static <T extends Control> T find(Control control, Class<T> type, String text) {
        if (type.isInstance(control) && (text == null || control instanceof Button button && text.equals(button.getText()))
                && !(control instanceof Tree tree && tree.getItemCount() == 0)) {
            return type.cast(control);
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                final T found = find(child, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MenuItem findItem(Menu menu, String text) {
        // Show is sent before the items are read, so menus filled when shown have their items.
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            // A prefix match, so an item whose text goes on after the searched text still counts.
            if (item.getText().startsWith(text)) {
                return item;
            }
            final MenuItem found = item.getMenu() != null ? findItem(item.getMenu(), text) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Once a dialog of the title is open, types the text into its first field (unless null) and presses OK. */
    private void answerLater(String title, String text) {
        // When no visible shell has the title, the call reschedules itself, polling every 100 ms
        // until the dialog opens.
        display.timerExec(100, () -> {
            for (Shell shell : display.getShells()) {
                if (title.equals(shell.getText()) && shell.isVisible()) {
                    // answered a moment later, once the dialog's open has reached its event loop
                    display.timerExec(200, () -> {
                        // With null, as for Configure URL, the field keeps the text the dialog put
                        // in it.
                        if (text != null) {
                            find(shell, Text.class, null).setText(text);
                        }
                        find(shell, Button.class, "OK").notifyListeners(SWT.Selection, null);
                    });
                    return;
                }
            }
            answerLater(title, text);
        });
    }

    @Test
    void initializingAnSvnSubmoduleShowsItsUrlAndClonesItThroughGitSvn() throws Exception {
        final Path svn = dir.resolve("svnrepo");
        // svnadmin create prints nothing on success, so any output, such as a merged error, skips
        // the test.
        Assumptions.assumeTrue(run(dir, "svnadmin", "create", svn.toString()).isEmpty(), "needs svnadmin");
        final Path content = Files.createDirectories(dir.resolve("content"));
        Files.writeString(content.resolve("readme.txt"), "svn\n");
        // The same string goes into .gitmodules and is what the loop below waits for in git
        // config.
        final String url = "file://" + svn;
        run(dir, "svn", "import", "-q", "-m", "init", content.toString(), url);
        final Path repo = Files.createDirectories(dir.resolve("repo"));
        run(repo, "git", "init", "-q", "-b", "main");
        run(repo, "git", "-c", "user.name=A", "-c", "user.email=a@localhost", "commit", "-q", "--allow-empty", "-m", "first");
        Files.writeString(repo.resolve(".gitmodules"), "[submodule \"lib\"]\n\tpath = lib\n\turl = " + url + "\n");
        // Mode 160000 makes lib a gitlink; the repository's own HEAD id only serves as a commit
        // id, and no lib directory exists, so the submodule is listed but not initialized.
        run(repo, "git", "update-index", "--add", "--cacheinfo", "160000," + run(repo, "git", "rev-parse", "HEAD") + ",lib");
        run(repo, "git", "add", ".gitmodules");
        run(repo, "git", "-c", "user.name=A", "-c", "user.email=a@localhost", "commit", "-q", "-m", "lib");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final MainFrame frame = (MainFrame) windows.openRepository(app.getSession().getRepoLister().addRepository(repo, true, null),
                windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Tree directories = find(frame.getShell(), Tree.class, null);
        assertNotNull(directories);
        // Selecting the repository and firing the event lets the window's menu state follow it.
        directories.setSelection(directories.getItem(0));
        directories.notifyListeners(SWT.Selection, null);

        final MenuItem initialize = findItem(frame.getShell().getMenuBar(), "Initialize...");
        assertNotNull(initialize);
        assertTrue(initialize.isEnabled(), "the repository has a submodule");
        // Both answerers are set before the menu fires, as the dialog's open runs its own event
        // loop from within that call.
        answerLater("Initialize Submodule", "lib");
        answerLater("Configure URL", null);
        initialize.notifyListeners(SWT.Selection, null);
        // Waits at most 20 seconds, dispatching every pending event and then sleeping 50 ms, until
        // git config shows the URL.
        final long end = System.currentTimeMillis() + 20_000;
        while (!url.equals(run(repo, "git", "config", "submodule.lib.url")) && System.currentTimeMillis() < end) {
            while (display.readAndDispatch()) {
            }
            Thread.sleep(50);
        }
        assertEquals("svn", Files.readString(repo.resolve("lib/readme.txt")).trim());
        // git svn writes a git-svn-id line with the Subversion URL into each commit message it
        // imports.
        assertTrue(run(repo.resolve("lib"), "git", "log", "-1", "--format=%B").contains("git-svn-id: " + url), "the clone is one of git svn");
        // Checked again because the loop above also ends on its timeout.
        assertEquals(url, run(repo, "git", "config", "submodule.lib.url"));
    }
}
