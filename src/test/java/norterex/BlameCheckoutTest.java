package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import java.nio.file.Path;
import java.util.Arrays;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.OpenRequest;
import com.miratra.norterex.TestApplication;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The blame view's line menu checks out the line's commit; skipped without a display.
 */
class BlameCheckoutTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        // Skips the test when no X display is set, since Display.getDefault needs one.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        // The display is null when the assumption skipped the test.
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /** Job: --blame f.txt:2, Check Out on Bob's line: HEAD is detached at Bob's commit. */
    @Test
    void checkOutMovesHeadToTheLinesCommit() throws Exception {
        Path repo = BlameViewTest.makeRepository(dir);
        NorteRexApp app = TestApplication.create(dir, display);
        String spec = repo.resolve("f.txt") + ":2";
        // openFileView runs off the UI thread because this thread must keep dispatching events for
        // the window to be built.
        Thread opener = new Thread(() -> app.getWindowManager().openFileView(spec, new OpenRequest(OpenTarget.blame, spec, null), ProgressDialog.NONE));
        opener.start();
        Shell shell = null;
        // Pumps events until a visible shell tagged annotate appears or 30 seconds pass; sleeping
        // 5 ms when the queue is empty keeps the loop from spinning.
        for (long end = System.currentTimeMillis() + 30000; shell == null && System.currentTimeMillis() < end; ) {
            if (!display.readAndDispatch()) {
                Thread.sleep(5);
            }
            shell = Arrays.stream(display.getShells()).filter(s -> "annotate".equals(s.getData("norterex.window")) && s.isVisible()).findFirst().orElse(null);
        }
        assertNotNull(shell);
        Table annotations = BlameViewTest.find(shell, Table.class).get(0);
        assertEquals(1, annotations.getSelectionIndex());

        try (Repository repository = new FileRepositoryBuilder().setGitDir(repo.resolve(".git").toFile()).build()) {
            ObjectId bob = repository.resolve("HEAD~1");
            Menu menu = annotations.getMenu();
            // The Show event lets the menu's show listeners run before its items are searched, as
            // a real popup would.
            menu.notifyListeners(SWT.Show, new Event());
            MenuItem checkOut = Arrays.stream(menu.getItems()).filter(item -> item.getText().startsWith("Check Out ")).findFirst().orElseThrow();
            // The label carries the commit id abbreviated to 7 characters.
            assertEquals("Check Out " + bob.abbreviate(7).name(), checkOut.getText());
            checkOut.notifyListeners(SWT.Selection, new Event());

            // HEAD may move only after further events, so events are pumped until it equals Bob's
            // commit or 20 seconds pass.
            for (long end = System.currentTimeMillis() + 20000; !bob.equals(repository.resolve("HEAD")) && System.currentTimeMillis() < end; ) {
                if (!display.readAndDispatch()) {
                    Thread.sleep(5);
                }
            }
            assertEquals(bob, repository.resolve("HEAD"));
            // Detached: the branch JGit names is the commit itself.
            assertEquals(bob.name(), repository.getBranch());
        }
    }
}
