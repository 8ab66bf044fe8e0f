/*
 * Opens a main window on a freshly git-initialised repository under a live SWT display, then holds
 * a command in the repositories view's task queue on a latch to keep the window busy. While the
 * latch is held, the window's last Label child must read "Please wait" and isBusy must be true.
 * Releasing the latch must clear both. Every wait pumps the display's event loop so that queued UI
 * work can run, and the display is created before each test and disposed after it.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Label;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's shared model (ModelOwner) as the window builds it: its busy callback follows
 * the window's task queue.
 */
class ModelOwnerWindowTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        // Skips rather than fails when no X display is set, because SWT cannot create a Display
        // without one.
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
     * Pumps events until the condition holds or ten seconds pass, sleeping when none are pending.
     * A timeout returns silently, so the assertions after each call are what report a failure.
     */
    private void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.sleep();
            }
        }
    }

    /**
     * Job: while a command runs in the window's queue, its status line reads "Please wait" and the
     * window is busy (the window manager then opens no repository in it); afterwards both clear.
     */
    @Test
    void statusLineSaysPleaseWaitWhileACommandRuns() throws Exception {
        final Path repo = dir.resolve("repo");
        // Waiting for the git process makes sure the repository exists before the app adds it.
        new ProcessBuilder("git", "init", "-q", repo.toString()).inheritIO().start().waitFor();
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        Label status = null;
        // The last Label among the shell's direct children is taken as the status line; with none,
        // the variable stays null.
        for (Control child : frame.getShell().getChildren()) {
            if (child instanceof Label label) {
                status = label;
            }
        }
        final Label statusLine = status;
        // Startup work must finish first, so that the busy state seen next comes from the queued
        // command alone.
        waitFor(() -> !frame.isBusy());
        final CountDownLatch command = new CountDownLatch(1);

        ((RepositoryContent) frame.getContent()).getRepositoriesView().getTaskQueue().execute(() -> {
            try {
                // Blocks the queue's worker until the test counts the latch down; an interrupt
                // restores the thread's flag and ends the task early.
                command.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        });
        waitFor(frame::isBusy);

        assertEquals("Please wait", statusLine.getText());
        assertTrue(frame.isBusy());
        // Releasing the latch lets the command return, after which the window should go idle and
        // the status line should be emptied.
        command.countDown();
        waitFor(() -> !frame.isBusy());
        assertFalse(frame.isBusy());
        assertEquals("", statusLine.getText());
    }
}
