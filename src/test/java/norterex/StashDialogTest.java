/*
 * Opens StashAllDialog, fills its message and presses "+ Keep Index" from a display timer. Then it
 * runs StashSaveAction with the dialog's answers on a repository where b.txt has a staged change
 * and a.txt is written but not added. The stash list and the status are checked through git.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The stash dialog's message and "+ Keep Index" answer, handed to the stash job on a repository
 * made with git.
 */
class StashDialogTest {
    @TempDir
    Path tmp;

    /**
     * Walks the widget tree depth-first, setting each Text it passes to the message and pressing
     * the first button with the label; the return ends only the loop of the composite holding that
     * button.
     */
    static void answer(Composite parent, String message, String button) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Text text) {
                text.setText(message);
            } else if (child instanceof Button b && button.equals(b.getText())) {
                b.notifyListeners(SWT.Selection, new Event());
                return;
            } else if (child instanceof Composite composite) {
                answer(composite, message, button);
            }
        }
    }

    @Test
    void keepIndexStashesOnlyTheWorkingTreeChanges() throws Exception {
        final JobTestRepo repo = new JobTestRepo(tmp.resolve("repo"));
        repo.commitFile("b.txt", "b\n");
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        Files.writeString(repo.dir.resolve("b.txt"), "staged\n");
        repo.git("add", "b.txt");
        final Display display = Display.getDefault();
        // open blocks until the dialog closes, so the answer is scheduled to run about 500 ms
        // later on the UI thread.
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                answer(shell, "wip", "+ Keep Index");
            }
        });
        final StashAllDialog dialog = new StashAllDialog("Stash", null, new UiContext() {
        });
        // Pressing "+ Keep Index" closes the dialog with OK and records keep-index without
        // keep-working-tree.
        assertEquals(AbstractDialog.OK, dialog.open());
        assertTrue(dialog.isKeepIndex() && !dialog.isKeepWorkingTree());

        // Only the keep-index choice and the message come from the dialog; the other two flags
        // stay false.
        repo.run(new StashSaveAction(repo.root, dialog.isKeepIndex(), false, false, dialog.getMessage()), "Stash");
        assertTrue(repo.git("stash", "list").endsWith(": wip"), repo.git("stash", "list"));
        // After the stash only b.txt's staged change remains, with the working tree matching the
        // index.
        assertEquals("M  b.txt", repo.git("status", "--porcelain"));
    }
}
