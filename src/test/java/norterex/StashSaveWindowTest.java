/*
 * Opens the main window and chooses Local > Stash, with the item title taken from StashTexts. A
 * timer answers the dialog through StashDialogTest.answer. The test then polls git until a stash
 * exists and only b.txt's staged change is left. It needs an X display, which is disposed of after
 * the test.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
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
 * Local > Stash of the main window: StashSaveHandler -> StashAllDialog (answered through its
 * widgets) -> StashSaveAction.
 */
class StashSaveWindowTest {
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

    private static MenuItem findItem(Menu menu, String text) {
        // The Show event lets a menu that is built on show fill its items before they are searched
        // by prefix.
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /** Job: a stash with a message that keeps the index stashes only the working tree's change. */
    @Test
    void stashWithKeepIndexFromTheMenu() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "b\n");
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        Files.writeString(repo.dir.resolve("b.txt"), "staged\n");
        repo.git("add", "b.txt");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        // The Local item is found in the menu bar, and its submenu holds the stash item.
        final MenuItem stash = findItem(findItem(frame.getShell().getMenuBar(), "Local").getMenu(), StashTexts.saveTitle());

        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                // Hidden shells and the main window are skipped, so only the stash dialog gets the
                // message and the "+ Keep Index" press.
                if (shell.isVisible() && shell != frame.getShell()) {
                    StashDialogTest.answer(shell, "wip", "+ Keep Index");
                }
            }
        });
        // The selection starts the handler, and the stash job finishes later, which is why git is
        // polled below.
        stash.notifyListeners(SWT.Selection, null);
        // Each round runs git and queued events until a stash exists and the status is only "M
        // b.txt", for at most 10 seconds.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end
                && (repo.git("stash", "list").isEmpty() || !repo.git("status", "--porcelain").equals("M  b.txt")); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertTrue(repo.git("stash", "list").endsWith(": wip"), repo.git("stash", "list"));
        assertEquals("M  b.txt", repo.git("status", "--porcelain"));
        // the window's refresh after the job, before the display goes
        for (long end = System.currentTimeMillis() + 1_000; System.currentTimeMillis() < end; ) {
            while (display.readAndDispatch()) {
            }
        }
    }
}
