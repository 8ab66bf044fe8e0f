/*
 * Exercises the Debug menu of the main window with debug turned on. The static block sets the
 * property when the class loads, and setUp skips the test if the build flags were read earlier.
 * The test logs the open repositories to a captured stderr, then toggles Create Endless Tags on
 * and off and counts the "endless-*" tags git lists, to see that tagging goes on and then stops.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Debug menu of a debug build (norterex.debug=true, set before the build flags are read: mvn
 * runs this class in a JVM of its own) through the main window (under a display; skipped without
 * one).
 */
class DebugMenuWindowTest {
    static {
        // Runs once, when the class is loaded, before any test method.
        System.setProperty("norterex.debug", "true");
    }

    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // If the flags were read before the property was set, debug stays off and the test is
        // skipped.
        Assumptions.assumeTrue(BuildFlags.isDebugEnabled(), "the build flags were read before the property was set");
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Searches only the top level of the given menu, sending Show first so that its items are up
     * to date, and throws if no item text starts with the given text.
     */
    private static MenuItem findItem(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    /**
     * Pumps events for up to 10 seconds and then asserts the condition.
     */
    private void waitFor(BooleanSupplier condition) {
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Counts the lines git prints for tags matching "endless-*". A git failure becomes an
     * assertion error, so it can be used inside lambdas.
     */
    private static long tags(JobTestRepo repo) {
        try {
            return repo.git("tag", "-l", "endless-*").lines().count();
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    /**
     * Job: Log Open Repositories writes the window's repository into the log; Create Endless Tags
     * tags HEAD through the window's job runner until it is triggered again.
     */
    @Test
    void logOpenRepositoriesAndEndlessTags() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Menu debug = findItem(frame.getShell().getMenuBar(), "Debug").getMenu();

        // stderr is redirected only while the item runs and is restored in finally, even if the
        // item throws.
        final PrintStream err = System.err;
        final ByteArrayOutputStream log = new ByteArrayOutputStream();
        System.setErr(new PrintStream(log, true));
        try {
            findItem(debug, "Log Open Repositories").notifyListeners(SWT.Selection, null);
        } finally {
            System.setErr(err);
        }
        assertTrue(log.toString().contains("open repository: " + repo.dir), log.toString());

        // The item is enabled only once the window's job runner is ready.
        waitFor(() -> findItem(debug, "Create Endless Tags").isEnabled());
        findItem(debug, "Create Endless Tags").notifyListeners(SWT.Selection, null);
        assertTrue(findItem(debug, "Create Endless Tags").getSelection());
        // At least 3 tags shows that tagging keeps going after it has started.
        waitFor(() -> tags(repo) >= 3);
        findItem(debug, "Create Endless Tags").notifyListeners(SWT.Selection, null);
        // Triggering the item again turns it off; the test waits until it shows as unticked.
        waitFor(() -> !findItem(debug, "Create Endless Tags").getSelection());
        final long count = tags(repo);
        // No tag may be added in the 300 ms after the toggle goes off, so the tagging has stopped.
        Thread.sleep(300);
        assertTrue(tags(repo) == count);
        assertFalse(findItem(debug, "Create Endless Tags").getSelection());
    }
}
