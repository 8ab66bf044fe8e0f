package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Git-Flow submenu of the main window the app's window manager opens (under a display;
 * skipped without one): on a repository with a .gitflow file and no Git-Flow settings, Git-Flow...
 * configures it from the file.
 */
class GitFlowWindowTest {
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

    private static String git(Path repo, String... args) throws Exception {
        final Process process = new ProcessBuilder(List.of(args)).directory(repo.toFile()).redirectErrorStream(true).start();
        final String out = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8).trim();
        process.waitFor();
        return out;
    }

    private static Tree findTree(Control control) {
        if (control instanceof Tree tree && tree.getItemCount() > 0) {
            return tree;
        }
        if (control instanceof Composite composite) {
            for (Control child : composite.getChildren()) {
                final Tree found = findTree(child);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static MenuItem findItem(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
            if (item.getMenu() != null && !text.equals(item.getText())) {
                final MenuItem found = findItem(item.getMenu(), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    void gitFlowItemConfiguresFromTheGitflowFile() throws Exception {
        final Path repo = dir.resolve("repo");
        Files.createDirectories(repo);
        git(repo, "git", "init", "-q", "-b", "main");
        Files.writeString(repo.resolve(".gitflow"), "[gitflow \"branch\"]\n\tdevelop = develop\n\tmaster = main\n");
        git(repo, "git", "add", ".gitflow");
        git(repo, "git", "-c", "user.name=A", "-c", "user.email=a@localhost", "commit", "-q", "-m", "flow");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final MainFrame frame = (MainFrame) windows.openRepository(app.getSession().getRepoLister().addRepository(repo, true, null),
                windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Tree directories = findTree(frame.getShell());
        assertNotNull(directories);
        directories.setSelection(directories.getItem(0));
        directories.notifyListeners(SWT.Selection, null);

        final MenuItem gitFlow = findItem(frame.getShell().getMenuBar(), "Git-Flow...");
        assertNotNull(gitFlow);
        assertTrue(gitFlow.isEnabled(), "Git-Flow applies to the selected repository");
        gitFlow.notifyListeners(SWT.Selection, null);
        final long end = System.currentTimeMillis() + 10_000;
        while (!git(repo, "git", "branch", "--list", "develop").contains("develop") && System.currentTimeMillis() < end) {
            while (display.readAndDispatch()) {
            }
            Thread.sleep(50);
        }
        assertEquals("develop", git(repo, "git", "config", "gitflow.branch.develop"));
        assertTrue(git(repo, "git", "branch", "--list", "develop").contains("develop"));
    }
}
