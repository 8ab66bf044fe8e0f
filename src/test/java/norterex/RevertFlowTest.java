package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Branch > Revert of the main window: RevertHandler -> RevertFlow -> RevertDialog (a commit picked
 * from its list, answered here through its widgets) -> RevertFlowCallback -> RevertJob.
 */
class RevertFlowTest {
    @TempDir
    Path dir;

    private Display display;
    private NorteRexApp app;

    @BeforeEach
    void createDisplay() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        app = TestApplication.create(dir, display);
    }

    @AfterEach
    void disposeDisplay() {
        if (display != null && !display.isDisposed()) {
            // The window's refresh after the job runs while its widgets still exist.
            while (display.readAndDispatch()) {
            }
            display.dispose();
        }
    }

    private String git(String... args) throws Exception {
        final Path repo = dir.resolve("repo");
        Files.createDirectories(repo);
        final String[] command = new String[args.length + 5];
        command[0] = "git";
        command[1] = "-c";
        command[2] = "user.name=Tester";
        command[3] = "-c";
        command[4] = "user.email=tester@example.com";
        System.arraycopy(args, 0, command, 5, args.length);
        final ProcessBuilder builder = new ProcessBuilder(command).directory(repo.toFile()).redirectErrorStream(true);
        // A status read while the job runs must not take the index lock the job needs.
        builder.environment().put("GIT_OPTIONAL_LOCKS", "0");
        final Process process = builder.start();
        final String output = new String(process.getInputStream().readAllBytes()).trim();
        process.waitFor();
        return output;
    }

    private void commitFile(String name, String text) throws Exception {
        Files.writeString(dir.resolve("repo").resolve(name), text);
        git("add", name);
        git("commit", "-q", "-m", name);
    }

    /**
     * Opens the main window, triggers its Revert and answers the dialog: selects the row of the
     * commit (0 is HEAD) and presses the button; then waits for the job to change the status.
     */
    private void revertFromWindow(int row, String button) throws Exception {
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(dir.resolve("repo"), true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
        // A revert that commits stages its change first: wait for the new HEAD then.
        final boolean commits = button.equals(RevertTitles.commitLabel());
        final String before = state(commits);
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                if (shell.getText().equals(RevertTitles.title()) && shell.isVisible()) {
                    final Table table = find(shell, Table.class, null);
                    assertNotNull(table);
                    table.setSelection(row);
                    table.notifyListeners(SWT.Selection, null);
                    find(shell, Button.class, button).notifyListeners(SWT.Selection, null);
                }
            }
        });
        frame.getAction(ConfigKeys.REVERT).trigger();
        final long end = System.currentTimeMillis() + 10_000;
        while (before.equals(state(commits)) && System.currentTimeMillis() < end) {
            if (!display.readAndDispatch()) {
                Thread.sleep(20);
            }
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends Control> T find(Composite parent, Class<T> type, String text) {
        for (Control child : parent.getChildren()) {
            if (type.isInstance(child) && (text == null || text.equals(((Button) child).getText()))) {
                return (T) child;
            }
            if (child instanceof Composite composite) {
                final T found = find(composite, type, text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private String state(boolean headOnly) throws Exception {
        return (headOnly ? "" : git("status", "--porcelain")) + git("rev-parse", "HEAD");
    }

    /** Job: Revert without commit leaves the undone change of the picked commit staged. */
    @Test
    void revertsThePickedCommitIntoTheWorkingTree() throws Exception {
        git("init", "-q", "-b", "main");
        commitFile("a.txt", "one\n");
        commitFile("b.txt", "two\n");
        commitFile("c.txt", "three\n");

        revertFromWindow(1, RevertTitles.revertLabel());

        assertEquals("D  b.txt", git("status", "--porcelain"));
        assertEquals("c.txt", git("log", "-1", "--format=%s"));
    }

    /** A merge commit is reverted against its first parent: the merged branch's change goes. */
    @Test
    void revertsAMergeCommitAgainstItsFirstParent() throws Exception {
        git("init", "-q", "-b", "main");
        commitFile("a.txt", "one\n");
        git("checkout", "-q", "-b", "topic");
        commitFile("t.txt", "topic\n");
        git("checkout", "-q", "main");
        commitFile("m.txt", "main\n");
        git("merge", "-q", "--no-ff", "-m", "merge topic", "topic");

        revertFromWindow(0, RevertTitles.commitLabel());

        assertEquals("", git("status", "--porcelain"));
        assertEquals("Revert \"merge topic\"", git("log", "-1", "--format=%s"));
        assertEquals("a.txt\nm.txt", git("ls-files"));
    }
}
