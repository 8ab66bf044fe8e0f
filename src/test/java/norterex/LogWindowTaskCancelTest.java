package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log window's task queue as the window builds it: the JGit monitor its tasks get
 * (CancellationProgressMonitor) reports cancelled once the window is closed.
 */
class LogWindowTaskCancelTest {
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

    private void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /** Job: closing the log window cancels the load its queue is running (the monitor reports cancelled). */
    @Test
    void closingTheWindowCancelsTheRunningTask() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("a.txt", "A\n");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        final CountDownLatch release = new CountDownLatch(1);
        final List<Boolean> cancelled = new CopyOnWriteArrayList<>();
        log.taskQueue.schedule((context, monitor) -> {
            cancelled.add(monitor.isCancelled());
            try {
                release.await();
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            cancelled.add(monitor.isCancelled());
            return null;
        });
        waitFor(() -> cancelled.size() == 1);
        // forced, as on exit: a close while busy would first ask in a modal box
        log.close(true);
        waitFor(() -> log.getShell().isDisposed());
        release.countDown();
        waitFor(() -> cancelled.size() == 2);
        assertEquals(List.of(false, true), cancelled);
    }
}
