package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Tree;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Git-Flow submenu of the main window the app's window manager opens (under a display;
 * skipped without one): on a repository with a .gitflow file and no Git-Flow settings, Git-Flow...
 * configures it from the file; then Start Feature, a commit on it and Finish Feature from the menu
 * merge the feature into develop.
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

    /** Runs the display's events until the condition holds (at most 10 s). */
    private void waitFor(BooleanSupplier condition) throws Exception {
        final long end = System.currentTimeMillis() + 10_000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
            while (display.readAndDispatch()) {
            }
            Thread.sleep(50);
        }
    }

    /** Once a dialog of the title is open, types the text into it (unless null) and presses OK. */
    private void answerLater(String title, String text) {
        display.timerExec(100, () -> {
            for (Shell shell : display.getShells()) {
                if (title.equals(shell.getText()) && shell.isVisible()) {
                    for (Control control : shell.getChildren()) {
                        if (control instanceof Text field && text != null) {
                            field.setText(text);
                        }
                        if (control instanceof Composite bar) {
                            for (Control button : bar.getChildren()) {
                                if (button instanceof Button ok && "OK".equals(ok.getText())) {
                                    ok.notifyListeners(SWT.Selection, null);
                                    return;
                                }
                            }
                        }
                    }
                }
            }
            answerLater(title, text);
        });
    }

    @Test
    void gitFlowItemConfiguresFromTheGitflowFileAndAFeatureIsStartedAndFinished() throws Exception {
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

        waitFor(() -> findItem(frame.getShell().getMenuBar(), "Start Feature").isEnabled());
        assertTrue(findItem(frame.getShell().getMenuBar(), "Start Feature").isEnabled(), "the window read the new Git-Flow settings");
        // Each showing of a menu makes its items anew: an item is looked up again after Refresh.
        findItem(frame.getShell().getMenuBar(), "Refresh").notifyListeners(SWT.Selection, null);
        final MenuItem startFeature = findItem(frame.getShell().getMenuBar(), "Start Feature");
        answerLater("Start Feature", "login");
        startFeature.notifyListeners(SWT.Selection, null);
        waitFor(() -> {
            try {
                return "feature/login".equals(git(repo, "git", "branch", "--show-current"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("feature/login", git(repo, "git", "branch", "--show-current"));
        Files.writeString(repo.resolve("login.txt"), "login\n");
        git(repo, "git", "add", "login.txt");
        git(repo, "git", "-c", "user.name=A", "-c", "user.email=a@localhost", "commit", "-q", "-m", "login");

        waitFor(() -> findItem(frame.getShell().getMenuBar(), "Finish Feature").isEnabled());
        final MenuItem finishFeature = findItem(frame.getShell().getMenuBar(), "Finish Feature");
        assertTrue(finishFeature.isEnabled(), "the window is on the feature branch");
        answerLater("Finish Feature", null);
        finishFeature.notifyListeners(SWT.Selection, null);
        waitFor(() -> {
            try {
                return git(repo, "git", "branch", "--list", "feature/login").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("login", git(repo, "git", "show", "develop:login.txt"));
        assertTrue(git(repo, "git", "branch", "--list", "feature/login").isEmpty(), "the finished feature is deleted");
    }
}
