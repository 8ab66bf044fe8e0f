package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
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
     * The main window the app's window manager opens for a repository, behind the licence gate.
     */
    private MainFrame openWindow() throws Exception {
        final Path repo = dir.resolve("repo");
        new ProcessBuilder("git", "init", "-q", repo.toString()).inheritIO().start().waitFor();
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo, true, null);
        return (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
    }

    private static MenuItem findItem(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        return null;
    }

    /**
     * Job: the main window opens for a repository, titled with it, with the menus Repository to
     * Help (Pull Requests while reviews are on) and the project toolbar.
     */
    @Test
    void opensWithMenuBarAndToolbar() throws Exception {
        final Shell shell = openWindow().getShell();

        assertEquals(dir.resolve("repo").toString(), shell.getText());
        final List<String> titles = new ArrayList<>();
        for (MenuItem item : shell.getMenuBar().getItems()) {
            titles.add(item.getText());
        }
        assertEquals(List.of("Repository", "Edit", "View", "Remote", "Local", "Branch", "File", "Tools", "Pull Requests", "Window", "Help"),
                titles.subList(0, 11));

        ToolBar toolBar = null;
        for (Control child : shell.getChildren()) {
            if (child instanceof ToolBar) {
                toolBar = (ToolBar) child;
            }
        }
        assertTrue(toolBar != null && toolBar.getItemCount() > 0);
    }

    /**
     * Job: the Tools menu lists the default tools; Git Version runs on the repository and its
     * output is shown in the window.
     */
    @Test
    void toolRunsOnTheRepositoryAndShowsItsOutput() throws Exception {
        final MainFrame frame = openWindow();
        final Menu tools = findItem(frame.getShell().getMenuBar(), "Tools").getMenu();

        findItem(tools, "Git Version").notifyListeners(SWT.Selection, null);
        while (display.readAndDispatch()) {
        }

        assertTrue(frame.getOutput().startsWith("git version"), frame.getOutput());
    }

    /**
     * Job: Help > About shows the About page over the window.
     */
    @Test
    void aboutOpensTheAboutPage() throws Exception {
        final MainFrame frame = openWindow();
        final Menu help = findItem(frame.getShell().getMenuBar(), "Help").getMenu();

        findItem(help, "About").notifyListeners(SWT.Selection, null);

        Shell about = null;
        for (Shell child : frame.getShell().getShells()) {
            if ("dgAbout".equals(child.getData())) {
                about = child;
            }
        }
        assertNotNull(about);
        assertEquals("About NorteRex", about.getText());
    }

    /** Job: Help > Welcome hands its page to the desktop's opener. */
    @Test
    void helpPageGoesToTheDesktopOpener() throws Exception {
        final Path opened = MenuWindowDriver.recordOpened(dir);
        try {
            final MainFrame frame = openWindow();
            findItem(findItem(frame.getShell().getMenuBar(), "Help").getMenu(), "Welcome").notifyListeners(SWT.Selection, null);
            for (long end = System.currentTimeMillis() + 10_000; !Files.exists(opened) && System.currentTimeMillis() < end; ) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(20);
                }
            }
            assertEquals("https://www.examplesoft.example/norterex/welcome", Files.readString(opened).trim());
        } finally {
            System.clearProperty("norterex.desktop.opener");
        }
    }

    /**
     * Job: Repository > Close ends the window; it then shows no repositories and has no mode.
     */
    @Test
    void closeWindowDisposesTheShell() throws Exception {
        final MainFrame frame = openWindow();
        final Menu repository = findItem(frame.getShell().getMenuBar(), "Repository").getMenu();

        findItem(repository, "Close").notifyListeners(SWT.Selection, null);

        assertTrue(frame.getShell().isDisposed());
        assertNull(frame.getOptions());
        assertTrue(frame.getRepositories().isEmpty());
    }

    /**
     * Job: Repository > Exit ends the event loop the program runs in.
     */
    @Test
    void exitEndsTheEventLoop() throws Exception {
        final MainFrame frame = openWindow();
        final Menu repository = findItem(frame.getShell().getMenuBar(), "Repository").getMenu();

        display.asyncExec(() -> findItem(repository, MenuTitles.exit()).notifyListeners(SWT.Selection, null));
        ApplicationThread.runEventLoop();

        assertTrue(display.isDisposed());
    }
}
