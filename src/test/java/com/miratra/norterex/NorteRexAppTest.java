package com.miratra.norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;

import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Behind the licence gate ({@link TestApplication}), under a display (Xvfb on CI); skipped
 * without one.
 */
class NorteRexAppTest {
    @TempDir
    Path dir;

    private Display display;

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Job: the window manager opens a window for the repository given as a bare path (as with
     * --open DIR), titled with the repository.
     */
    @Test
    void opensWindowForRepositoryPath() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        final Path repo = dir.resolve("repo");
        assertEquals(0, new ProcessBuilder("git", "init", "-q", repo.toString()).inheritIO().start().waitFor());

        display = Display.getDefault();
        final NorteRexApp app = TestApplication.create(dir, display);
        final Thread start = new Thread(() -> app.getWindowManager().restoreWindows(repo.toString(), false));
        start.start();

        Shell window = null;
        final long end = System.currentTimeMillis() + 20_000;
        while (window == null && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(10);
            }
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && shell.getText().equals(repo.toString())) {
                    window = shell;
                }
            }
        }
        start.join();
        assertNotNull(window, "no window titled " + repo);
    }
}
