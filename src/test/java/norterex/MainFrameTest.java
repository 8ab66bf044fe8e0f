package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

import com.miratra.norterex.UiConfig;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.ToolBar;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window under a display (Xvfb on CI); skipped without one.
 */
class MainFrameTest {
    @TempDir
    Path settingsDir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = new Display();
        ApplicationThread.create(display);
    }

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    private MainFrame openWindow() {
        final MainFrame frame = new MainFrame(UiConfig.load(settingsDir, YamlMerger::read, new HashSet()), true);
        frame.open();
        return frame;
    }

    /**
     * Job: the main window opens with the menus Repository to Help and the project toolbar.
     */
    @Test
    void opensWithMenuBarAndToolbar() {
        final Shell shell = openWindow().getShell();

        final List<String> titles = new ArrayList<>();
        for (MenuItem item : shell.getMenuBar().getItems()) {
            titles.add(item.getText());
        }
        assertEquals(List.of("Repository", "Edit", "View", "Remote", "Local", "Branch", "File", "Tools", "Window", "Help"),
                titles.subList(0, 10));

        ToolBar toolBar = null;
        for (Control child : shell.getChildren()) {
            if (child instanceof ToolBar) {
                toolBar = (ToolBar) child;
            }
        }
        assertTrue(toolBar != null && toolBar.getItemCount() > 0);
    }

    /**
     * Job: Repository > Close ends the window; it then shows no repositories and has no mode.
     */
    @Test
    void closeWindowDisposesTheShell() {
        final MainFrame frame = openWindow();

        frame.getAction(ConfigKeys.CLOSE_WINDOW).trigger();

        assertTrue(frame.getShell().isDisposed());
        assertNull(frame.getOptions());
        assertTrue(frame.getRepositories().isEmpty());
    }

    /**
     * Job: Repository > Exit ends the event loop the program runs in.
     */
    @Test
    void exitEndsTheEventLoop() {
        final MainFrame frame = openWindow();

        display.asyncExec(() -> frame.getAction(ConfigKeys.EXIT).trigger());
        ApplicationThread.runEventLoop();

        assertTrue(display.isDisposed());
    }
}
