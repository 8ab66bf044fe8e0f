package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayDeque;
import java.util.Deque;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The main window's Remote, Local and Branch items that had no action, on a repository with a
 * remote, a stash and a linked worktree (under a display; skipped without one).
 */
class MainMenuWindowTest {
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

    private static MenuItem findItem(Menu menu, String text) {
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            if (item.getText().startsWith(text)) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private static Text findText(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Text text) {
                return text;
            }
            if (child instanceof Composite composite && findText(composite) != null) {
                return findText(composite);
            }
        }
        return null;
    }

    /** Answers the dialogs titled title one after another with the texts, pressing OK. */
    private void answer(String title, Deque<String> answers) {
        display.timerExec(100, () -> {
            for (Shell shell : display.getShells()) {
                if (!shell.isDisposed() && shell.getText().startsWith(title) && shell.isVisible() && !answers.isEmpty()) {
                    findText(shell).setText(answers.poll());
                    shell.getDefaultButton().notifyListeners(SWT.Selection, null);
                    break;
                }
            }
            if (!answers.isEmpty()) {
                answer(title, answers);
            }
        });
    }

    @Test
    void remoteRenameFromTheMenuAndItemsEnabled() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.git("remote", "add", "origin", dir.resolve("remote.git").toString());
        repo.git("worktree", "add", "-q", dir.resolve("linked").toString());
        repo.commitFile("b.txt", "b\n");
        repo.git("reset", "-q", "--soft", "HEAD~1");
        repo.git("stash", "-q");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Menu bar = frame.getShell().getMenuBar();

        final Menu remote = findItem(bar, "Remote").getMenu();
        for (String title : new String[]{"Add Remote", "Remove Remote", "Remote Properties", "Prune"}) {
            assertTrue(findItem(remote, title).isEnabled(), title);
        }
        assertTrue(findItem(findItem(bar, "Repository").getMenu(), "Remove Worktree").isEnabled());
        final Menu local = findItem(bar, "Local").getMenu();
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !findItem(local, "Drop Stash").isEnabled(); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertTrue(findItem(local, "Drop Stash").isEnabled());
        assertTrue(findItem(local, "Undo Last Commit").isEnabled());

        answer("Rename Remote", new ArrayDeque<>(java.util.List.of("origin", "upstream")));
        findItem(remote, "Rename Remote").notifyListeners(SWT.Selection, null);
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !repo.git("remote").equals("upstream"); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertEquals("upstream", repo.git("remote"));
        // the window's refresh after the job, before the display goes
        for (long end = System.currentTimeMillis() + 1_000; System.currentTimeMillis() < end; ) {
            while (display.readAndDispatch()) {
            }
        }
    }

    private static Table findTable(Composite parent) {
        for (Control child : parent.getChildren()) {
            final Table table = child instanceof Table found ? found : child instanceof Composite composite ? findTable(composite) : null;
            if (table != null) {
                return table;
            }
        }
        return null;
    }

    /** View > Show Unversioned Files, turned off, takes the untracked file out of the file list. */
    @Test
    void viewToggleChangesTheFileList() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        Files.writeString(repo.dir.resolve("new.txt"), "new\n");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        final Table files = findTable(frame.getShell());
        while (display.readAndDispatch()) {
        }
        assertEquals("new.txt", files.getItem(0).getText(1));

        findItem(findItem(frame.getShell().getMenuBar(), "View").getMenu(), "Show Unversioned Files").notifyListeners(SWT.Selection, null);
        while (display.readAndDispatch()) {
        }
        assertEquals(0, files.getItemCount());
    }
}
