/*
 * Opens the application's main window on a repository holding one stash and finds the stash list
 * widget. It applies the stash from the list's context menu and polls until b.txt is restored.
 * Then it triggers Drop Stash with the confirmation cancelled and checks that the stash is still
 * listed. Each test needs an X display, gets the display before it runs and disposes of it
 * afterwards.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.List;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stash list of the main window: its context menu applies a stash (ContextualTask) and offers
 * to drop the selected one (DropStashAction), which asks first (a native box, cancelled here).
 */
class StashListWindowTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        // Without DISPLAY the test is skipped rather than failed.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            // Disposing of the display here makes the next test's getDefault create a new one.
            display.dispose();
        }
    }

    /**
     * The stash list is the first List met depth-first whose first item starts with "stash@{0}";
     * an empty list never matches.
     */
    private static List findStashList(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof List list && list.getItemCount() > 0 && list.getItem(0).startsWith("stash@{0}")) {
                return list;
            }
            if (child instanceof Composite composite) {
                final List found = findStashList(composite);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MenuItem findItem(Menu menu, String text) {
        // A Show event is sent first so a menu that fills its items when shown has them before the
        // search; items are matched by prefix.
        menu.notifyListeners(SWT.Show, new Event());
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private void waitFor(BooleanSupplier done) {
        // Polls for at most 10 seconds, running every queued event between checks. It returns
        // quietly on timeout, so the assertion that follows reports the failure.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !done.getAsBoolean(); ) {
            while (display.readAndDispatch()) {
            }
        }
    }

    @Test
    void applyFromTheStashListAndDropAsksFirst() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "b\n");
        Files.writeString(repo.dir.resolve("b.txt"), "changed\n");
        // Pushing the stash resets b.txt to its committed "b\n", so the later apply must bring
        // "changed\n" back.
        repo.git("stash", "push", "-m", "wip");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final List stashes = findStashList(frame.getShell());
        // Replacing master with main lets the check pass whichever default branch name git init
        // chose.
        assertEquals("stash@{0}: On main: wip", stashes.getItem(0).replace("master", "main"));

        // The item starting "On " in the Apply Stash submenu is the stash itself, described as "On
        // main: wip".
        findItem(findItem(stashes.getMenu(), "Apply Stash").getMenu(), "On ").notifyListeners(SWT.Selection, new Event());
        // readQuietly keeps the poll going with an empty string if the file can't be read at that
        // moment.
        waitFor(() -> Files.exists(repo.dir.resolve("b.txt")) && readQuietly(repo.dir.resolve("b.txt")).equals("changed\n"));
        assertEquals("changed\n", Files.readString(repo.dir.resolve("b.txt")));

        // Selecting the stash first is what enables Drop Stash.
        stashes.select(0);
        final MenuItem drop = findItem(stashes.getMenu(), "Drop Stash");
        assertTrue(drop.isEnabled());
        // The confirmation is set up to be cancelled before the drop is triggered.
        OutgoingRevertWindowTest.cancel(display);
        drop.notifyListeners(SWT.Selection, new Event());
        assertTrue(repo.git("stash", "list").startsWith("stash@{0}"), "nothing is dropped without the user's yes");
    }

    private static String readQuietly(Path file) {
        try {
            return Files.readString(file);
        } catch (Exception e) {
            // Any read failure, a missing file included, becomes an empty string, which never
            // equals the expected text.
            return "";
        }
    }
}
