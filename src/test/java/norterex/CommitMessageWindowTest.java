/*
 * Commits through the message view of a main window on a repository with one staged file. The test
 * finds the view and the Commit button next to it, checks that typing a message enables the
 * button, presses it, then pumps events until git shows the commit and the view has been emptied.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The commit message panel in the "message" view of the main window the app's window manager
 * opens, under a display (Xvfb on CI); skipped without one.
 */
class CommitMessageWindowTest {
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
     * Job: with a file staged, the message typed in the window's message view is committed with
     * the panel's Commit button, and the draft is cleared.
     */
    @Test
    void commitsTheStagedChangesWithTheMessage() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        Files.writeString(repo.dir.resolve("b.txt"), "b\n");
        repo.git("add", "b.txt");
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        final MainFrame frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);

        // The view named "message" is a StyledText whose Commit button sits among its parent's
        // children; if several match, the last one wins.
        final StyledText message = (StyledText) frame.getViews().getView("message");
        Button commit = null;
        for (Control child : message.getParent().getChildren()) {
            if (child instanceof Button button && "Commit".equals(button.getText())) {
                commit = button;
            }
        }
        assertNotNull(commit);
        // With an empty message there is nothing to commit, so the button starts disabled.
        assertFalse(commit.isEnabled());
        message.setText("Add b");
        // Pending events are handled so that the text change can enable the button.
        while (display.readAndDispatch()) {
        }
        assertTrue(commit.isEnabled());

        commit.notifyListeners(SWT.Selection, null);
        // Pumps events without sleeping for up to 10 seconds, until git's last subject is "Add b".
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !repo.git("log", "-1", "--format=%s").equals("Add b"); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertEquals("Add b", repo.git("log", "-1", "--format=%s"));
        // Nothing is left staged, so b.txt went into the commit.
        assertEquals("", repo.git("diff", "--cached", "--name-only"));
        // The draft is cleared after the commit and may trail it, so the test waits up to 5
        // seconds more.
        for (long end = System.currentTimeMillis() + 5_000; System.currentTimeMillis() < end && !message.getText().isEmpty(); ) {
            while (display.readAndDispatch()) {
            }
        }
        assertEquals("", message.getText());
    }
}
