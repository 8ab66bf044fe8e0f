/*
 * Opens a main window on a freshly initialized, empty repository, using a test application built
 * in the temporary directory. Menu items are driven by firing SWT Show and Selection events
 * directly. Dialogs opened by those items are found by pumping the display's event loop and
 * matching shell titles by prefix. Every test is skipped when no X display is set.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Repository menu of the main window the app's window manager opens (under a display;
 * skipped without one).
 */
class RepositoryWindowMenuTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        // An assumption, not an assertion: without DISPLAY each test counts as skipped, not
        // failed.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    /**
     * The display is disposed after each test, so the next test's Display.getDefault creates a new
     * one.
     */
    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Firing Show first lets a menu that fills or enables its items when shown bring them up to
     * date. Matching by prefix ignores trailing text such as an ellipsis or an accelerator.
     * Returns null when no item matches.
     */
    private static MenuItem findItem(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        return null;
    }

    private MainFrame openWindow() throws Exception {
        final Path repo = dir.resolve("repo");
        // waitFor makes sure the repository exists before it is added to the list.
        new ProcessBuilder("git", "init", "-q", repo.toString()).inheritIO().start().waitFor();
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo, true, null);
        // The cast relies on main mode producing a MainFrame.
        return (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
    }

    /**
     * The shell whose title starts with the text, once the events have been dispatched; null
     * when none opened within 10 seconds.
     */
    private Shell waitForShell(String title) {
        // Waits busily: each pass dispatches every pending event, then scans the open shells,
        // until the 10-second deadline.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end; ) {
            // readAndDispatch returns false once the queue is empty, which ends the draining.
            while (display.readAndDispatch()) {
            }
            for (Shell shell : display.getShells()) {
                if (shell.getText().startsWith(title)) {
                    return shell;
                }
            }
        }
        return null;
    }

    /**
     * Job: Edit > Customize lists the actions a tool bar can show, those of the tool bar checked.
     */
    @Test
    void customizeListsTheToolbarActions() throws Exception {
        final MainFrame frame = openWindow();
        findItem(findItem(frame.getShell().getMenuBar(), "Edit").getMenu(), "Customize").notifyListeners(SWT.Selection, null);

        final Shell dialog = waitForShell("Customize Toolbar");
        assertNotNull(dialog);
        // The dialog's table is expected to be its first child.
        final org.eclipse.swt.widgets.Table table = (org.eclipse.swt.widgets.Table) dialog.getChildren()[0];
        int checked = 0;
        for (org.eclipse.swt.widgets.TableItem item : table.getItems()) {
            // Each checked item counts as an action the tool bar currently shows.
            checked += item.getChecked() ? 1 : 0;
        }
        // Strictly between zero and the total: the tool bar shows some of the listed actions, but
        // not all of them.
        assertTrue(checked > 0 && checked < table.getItemCount(), checked + " of " + table.getItemCount());
    }

    /**
     * Job: Repository > Edit Git Config > Repository opens the repository's config in an editor.
     */
    @Test
    void editGitConfigOpensTheRepositoryConfig() throws Exception {
        final MainFrame frame = openWindow();

        // Edit Git Config is a submenu, so its Menu is fetched before the Repository item inside
        // it is found.
        final Menu config = findItem(findItem(frame.getShell().getMenuBar(), "Repository").getMenu(), "Edit Git Config").getMenu();
        final MenuItem item = findItem(config, "Repository");
        assertNotNull(item);
        // The item must be enabled, because a Selection event fired at a disabled item would still
        // reach its listeners.
        assertTrue(item.isEnabled());
        item.notifyListeners(SWT.Selection, null);

        final Shell editor = waitForShell("Edit Config");
        assertNotNull(editor);
        // The title has to end with the name of the file being edited, "config".
        assertTrue(editor.getText().endsWith("config"), editor.getText());
    }
}
