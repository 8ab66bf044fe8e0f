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
 * merge the feature into develop; Start and Finish Release and Hotfix (with a full layout) merge
 * into main with a version tag and back into develop.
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
        final ProcessBuilder builder = new ProcessBuilder(List.of(args)).directory(repo.toFile()).redirectErrorStream(true);
        // A status read while a job runs must not take the index lock the job needs.
        builder.environment().put("GIT_OPTIONAL_LOCKS", "0");
        final Process process = builder.start();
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
                    // answered a moment later, once the dialog's open has reached its event loop
                    display.timerExec(200, () -> answer(shell, text));
                    return;
                }
            }
            answerLater(title, text);
        });
    }

    /**
     * A repository with the .gitflow file whose window the app opens; Git-Flow... configures it
     * from the file (develop is created).
     */
    private MainFrame openConfigured(Path repo, String gitflow) throws Exception {
        Files.createDirectories(repo);
        git(repo, "git", "init", "-q", "-b", "main");
        Files.writeString(repo.resolve(".gitflow"), gitflow);
        commit(repo, ".gitflow", "flow");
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
        return frame;
    }

    private static void commit(Path repo, String file, String message) throws Exception {
        git(repo, "git", "add", file);
        git(repo, "git", "-c", "user.name=A", "-c", "user.email=a@localhost", "commit", "-q", "-m", message);
    }

    /** Picks the menu item once it is enabled and waits until the repository's current branch is branch. */
    private void runItem(MainFrame frame, Path repo, String item, String dialogTitle, String answer, String branch) throws Exception {
        waitFor(() -> findItem(frame.getShell().getMenuBar(), item).isEnabled());
        findItem(frame.getShell().getMenuBar(), "Refresh").notifyListeners(SWT.Selection, null);
        final MenuItem menuItem = findItem(frame.getShell().getMenuBar(), item);
        assertTrue(menuItem.isEnabled(), item);
        answerLater(dialogTitle, answer);
        menuItem.notifyListeners(SWT.Selection, null);
        waitFor(() -> {
            try {
                return branch.equals(git(repo, "git", "branch", "--show-current"));
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals(branch, git(repo, "git", "branch", "--show-current"));
    }

    private static void answer(Shell shell, String text) {
        for (Control control : shell.isDisposed() ? new Control[0] : shell.getChildren()) {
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

    @Test
    void gitFlowItemConfiguresFromTheGitflowFileAndAFeatureIsStartedAndFinished() throws Exception {
        final Path repo = dir.resolve("repo");
        final MainFrame frame = openConfigured(repo, "[gitflow \"branch\"]\n\tdevelop = develop\n\tmaster = main\n");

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

    private static final String FULL_LAYOUT = "[gitflow \"branch\"]\n\tdevelop = develop\n\tmaster = main\n[gitflow \"prefix\"]\n"
            + "\tfeature = feature/\n\trelease = release/\n\thotfix = hotfix/\n\tsupport = support/\n\tversiontag = v\n";

    @Test
    void aReleaseIsStartedFromDevelopAndFinishedIntoMainWithATagFromTheMenu() throws Exception {
        final Path repo = dir.resolve("repo");
        final MainFrame frame = openConfigured(repo, FULL_LAYOUT);
        runItem(frame, repo, "Start Release", "Start Release", "1.0", "release/1.0");
        Files.writeString(repo.resolve("version.txt"), "1.0\n");
        commit(repo, "version.txt", "version 1.0");
        runItem(frame, repo, "Finish Release", "Finish Release", "Release 1.0", "develop");
        waitFor(() -> {
            try {
                return git(repo, "git", "branch", "--list", "release/1.0").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("1.0", git(repo, "git", "show", "main:version.txt"));
        assertEquals("1.0", git(repo, "git", "show", "develop:version.txt"), "the release is merged back into develop");
        assertEquals("Release 1.0", git(repo, "git", "tag", "-l", "--format=%(contents:subject)", "v1.0"));
        assertTrue(git(repo, "git", "branch", "--list", "release/1.0").isEmpty(), "the finished release is deleted");
    }

    @Test
    void aHotfixIsStartedFromMainAndFinishedIntoMainAndDevelopFromTheMenu() throws Exception {
        final Path repo = dir.resolve("repo");
        final MainFrame frame = openConfigured(repo, FULL_LAYOUT);
        runItem(frame, repo, "Start Hotfix", "Start Hotfix", "1.0.1", "hotfix/1.0.1");
        Files.writeString(repo.resolve("fix.txt"), "fix\n");
        commit(repo, "fix.txt", "fix");
        runItem(frame, repo, "Finish Hotfix", "Finish Hotfix", "Hotfix 1.0.1", "develop");
        waitFor(() -> {
            try {
                return git(repo, "git", "branch", "--list", "hotfix/1.0.1").isEmpty();
            } catch (Exception e) {
                return false;
            }
        });
        assertEquals("fix", git(repo, "git", "show", "main:fix.txt"));
        assertEquals("fix", git(repo, "git", "show", "develop:fix.txt"));
        assertEquals(git(repo, "git", "rev-parse", "main"), git(repo, "git", "rev-parse", "v1.0.1^{commit}"), "main is tagged");
        assertTrue(git(repo, "git", "branch", "--list", "hotfix/1.0.1").isEmpty(), "the finished hotfix is deleted");
    }

    @Test
    void aSupportBranchIsStartedFromAVersionTagFromTheMenu() throws Exception {
        final Path repo = dir.resolve("repo");
        final MainFrame frame = openConfigured(repo, FULL_LAYOUT);
        git(repo, "git", "tag", "v1.0", "main");
        Files.writeString(repo.resolve("later.txt"), "later\n");
        commit(repo, "later.txt", "after the release");
        // the tag is chosen in a first dialog, the name asked in a second of the same title
        display.timerExec(1500, () -> answerLater("Start Support Branch", "1.x"));
        runItem(frame, repo, "Start Support Branch", "Start Support Branch", "1.x", "support/1.x");
        assertEquals(git(repo, "git", "rev-parse", "v1.0^{commit}"), git(repo, "git", "rev-parse", "HEAD"), "the support branch starts at the tag");
    }
}
