/*
 * Opens the main window on a repository with a commit of b.txt, selects the first row of the
 * "outgoing" list and fires the first item of its context menu, which must be enabled. A timer
 * armed just before presses Return in the question box that opens. The test then checks with git
 * that the latest commit is still "b.txt: two" and that the working tree has no changes.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Revert Commit of the main window's commit list: RevertAction asks first (a native box); what
 * each answer does is RevertOptionsTest's.
 */
class OutgoingRevertWindowTest {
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

    /** Closes the native question box once it is open: Return takes its focused Cancel. */
    static void cancel(Display display) {
        // The press is scheduled one second ahead and armed before the menu item fires, so that it
        // arrives while the box is open. Both posts reuse one Event object; only its type changes
        // from KeyDown to KeyUp.
        display.timerExec(1000, () -> {
            final Event key = new Event();
            key.type = SWT.KeyDown;
            key.character = SWT.CR;
            key.keyCode = SWT.CR;
            display.post(key);
            key.type = SWT.KeyUp;
            display.post(key);
        });
    }

    @Test
    void revertAsksFirstAndCancelLeavesTheCommit() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "two\n");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final List commits = (List) frame.getViews().getView("outgoing");
        commits.select(0);
        final Menu menu = commits.getMenu();
        // Sending Show first lets the menu's listeners set the items' enabled state before it is
        // checked.
        menu.notifyListeners(SWT.Show, new Event());
        assertTrue(menu.getItem(0).isEnabled());
        cancel(display);
        menu.getItem(0).notifyListeners(SWT.Selection, new Event());
        // The last commit's subject and an empty porcelain status together show that nothing was
        // reverted or left staged.
        assertEquals("b.txt: two", repo.git("log", "-1", "--format=%s"));
        assertEquals("", repo.git("status", "--porcelain"));
        // Drains pending events for one more second so that work left over from the cancelled
        // action runs before the display is disposed.
        for (long end = System.currentTimeMillis() + 1_000; System.currentTimeMillis() < end; ) {
            while (display.readAndDispatch()) {
            }
        }
    }
}
