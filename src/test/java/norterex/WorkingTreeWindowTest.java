/*
 * Drives the main window of a test application against a real repository by sending SWT events
 * straight to its widgets and menus, then checks the outcome with git. Each test is skipped
 * without an X display, and openWindow must run before any helper that reads frame. Results arrive
 * asynchronously, so the tests poll git through waitFor, which pumps the event loop until a
 * condition holds or ten seconds pass. Dialogs are answered by timerExec callbacks, scheduled
 * before the menu action, that search the visible shells and fill in their controls.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.function.BooleanSupplier;

import com.miratra.norterex.NorteRexApp;
import com.miratra.norterex.TestApplication;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Working tree jobs of the main window as the window manager opens it: the changes view's side
 * buttons and block menu, Unstage on an unborn HEAD, and Rebase keeping merges.
 */
class WorkingTreeWindowTest {
    @TempDir
    Path dir;

    private Display display;
    private JobTestRepo repo;
    private MainFrame frame;

    @BeforeEach
    void createDisplay() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        repo = new JobTestRepo(dir.resolve("repo"));
    }

    @AfterEach
    void disposeDisplay() {
        // display stays null when the assumption skips the test, hence the check.
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    private void openWindow() throws Exception {
        final NorteRexApp app = TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final Repository2 repository = app.getSession().getRepoLister().addRepository(repo.dir, true, null);
        // The cast relies on the main window mode opening a MainFrame.
        frame = (MainFrame) windows.openRepository(repository, windows.openOptionsWindow(WindowMode.main, true, false), false, true);
    }

    private static MenuItem findItem(Menu menu, String text) {
        // Sending Show first lets menus that build their items when shown fill them before the
        // search.
        menu.notifyListeners(SWT.Show, null);
        for (MenuItem item : menu.getItems()) {
            // SWT item text puts the accelerator after a tab, so only the part before the tab is
            // compared.
            if (item.getText().split("\t")[0].equals(text)) {
                return item;
            }
        }
        throw new AssertionError("no item " + text);
    }

    private MenuItem menuItem(String menu, String item) {
        return findItem(findItem(frame.getShell().getMenuBar(), menu).getMenu(), item);
    }

    private void waitFor(BooleanSupplier condition) {
        // The loop ends silently at the deadline, and the assertion that follows reports the
        // failure.
        for (long end = System.currentTimeMillis() + 10_000; System.currentTimeMillis() < end && !condition.getAsBoolean(); ) {
            while (display.readAndDispatch()) {
            }
        }
    }

    private String git(String... args) {
        try {
            return repo.git(args);
        } catch (Exception | AssertionError e) {
            return e.toString();
        }
    }

    private void selectFile(String name) {
        final Table files = (Table) frame.getViews().getView("files");
        frame.getViews().focus("files");
        for (TableItem item : files.getItems()) {
            // Column 1 of the files table holds the file name.
            if (item.getText(1).equals(name)) {
                files.setSelection(item);
            }
        }
        // setSelection sends no Selection event in SWT, so the views that follow the selection are
        // notified by hand.
        files.notifyListeners(SWT.Selection, null);
    }

    private static void click(Control button) {
        final Event event = new Event();
        event.button = 1;
        event.x = event.y = 2;
        button.notifyListeners(SWT.MouseDown, event);
        button.notifyListeners(SWT.MouseUp, event);
    }

    /**
     * Job: the changes view steps through the blocks of the selected file with its side buttons
     * (and stays at the last), stages the block at the caret of a working tree diff and unstages
     * the one of a staged diff.
     */
    @Test
    void changesViewStepsThroughBlocksAndStagesOrUnstagesOne() throws Exception {
        final String lines = "a\nb\nc\nd\ne\nf\ng\nh\ni\nj\nk\nl\n";
        repo.commitFile("a.txt", lines);
        repo.commitFile("b.txt", lines);
        Files.writeString(repo.dir.resolve("a.txt"), lines.replace("b\n", "two\n").replace("k\n", "eleven\n"));
        Files.writeString(repo.dir.resolve("b.txt"), lines.replace("b\n", "two\n").replace("k\n", "eleven\n"));
        // b.txt is staged whole, so its diff in the changes view is a staged diff.
        repo.git("add", "b.txt");
        openWindow();

        selectFile("a.txt");
        final StyledText changes = (StyledText) frame.getViews().getView("changes");
        // The side buttons are siblings of the text widget; the third one steps to the next block.
        final Control[] side = changes.getParent().getChildren();
        click(side[2]);
        assertEquals("@@ -1,5 +1,5 @@", changes.getLine(changes.getLineAtOffset(changes.getCaretOffset())));
        click(side[2]);
        final int last = changes.getLineAtOffset(changes.getCaretOffset());
        assertTrue(changes.getLine(last).startsWith("@@ -8,"), changes.getLine(last));
        click(side[2]);
        assertEquals(last, changes.getLineAtOffset(changes.getCaretOffset()), "no further change");
        frame.getViews().focus("changes");
        // First Change returns to the first hunk, and the click after it moves to the second, so
        // Stage Block stages only the k to eleven block.
        frame.getAction(ConfigKeys.FIRST_CHANGE).trigger();
        assertEquals("@@ -1,5 +1,5 @@", changes.getLine(changes.getLineAtOffset(changes.getCaretOffset())), "View > First Change");
        click(side[2]);

        // MenuDetect lets the context menu update its items for the block at the caret.
        changes.notifyListeners(SWT.MenuDetect, new Event());
        findItem(changes.getMenu(), "Stage Block").notifyListeners(SWT.Selection, null);
        waitFor(() -> git("status", "--porcelain").contains("MM a.txt"));
        // The index now holds only the second change while the working tree keeps both, which git
        // shows as MM.
        assertEquals(lines.replace("k\n", "eleven\n").trim(), git("show", ":a.txt"));

        selectFile("b.txt");
        // After b.txt is selected, one click lands on its first block, so unstaging takes the b to
        // two change out of the index.
        click(side[2]);
        changes.notifyListeners(SWT.MenuDetect, new Event());
        findItem(changes.getMenu(), "Unstage Block").notifyListeners(SWT.Selection, null);
        waitFor(() -> git("status", "--porcelain").contains("MM b.txt"));
        assertEquals(lines.replace("k\n", "eleven\n").trim(), git("show", ":b.txt"));
    }

    /** Job: Local > Unstage takes an added file out of the index while HEAD has no commit. */
    @Test
    void unstageOnAnUnbornHead() throws Exception {
        // Deleting the ref that HEAD points to leaves the branch unborn, while the index still
        // holds the repository's a.txt.
        repo.git("update-ref", "-d", "HEAD");
        assertEquals("A  a.txt", git("status", "--porcelain"));
        openWindow();

        selectFile("a.txt");
        menuItem("Local", UnstageTexts.title()).notifyListeners(SWT.Selection, null);
        // ?? means a.txt has left the index but stays on disk.
        waitFor(() -> git("status", "--porcelain").equals("?? a.txt"));
        assertEquals("?? a.txt", git("status", "--porcelain"));
    }

    /** Job: Branch > Rebase with Keep merge commits replays the branch with its merge commit. */
    @Test
    void rebaseKeepsTheMergeCommitWhenChosen() throws Exception {
        // topic gets its own commit and a no-fast-forward merge of side, and main then moves on,
        // so rebasing topic onto main has to replay a merge.
        repo.git("checkout", "-q", "-b", "topic");
        repo.commitFile("t.txt", "t\n");
        repo.git("checkout", "-q", "-b", "side", "main");
        repo.commitFile("s.txt", "s\n");
        repo.git("checkout", "-q", "topic");
        repo.git("merge", "-q", "--no-ff", "-m", "merge side", "side");
        repo.git("checkout", "-q", "main");
        repo.commitFile("m.txt", "m\n");
        repo.git("checkout", "-q", "topic");
        openWindow();

        // The callback answers any visible shell other than the main window, typing main into its
        // text fields and ticking Keep merge commits.
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && shell != frame.getShell()) {
                    answer(shell, "main", "Keep merge commits");
                }
            }
        });
        findItem(menuItem("Branch", "Rebase").getMenu(), "Rebase...").notifyListeners(SWT.Selection, null);
        waitFor(() -> git("merge-base", "main", "topic").equals(git("rev-parse", "main")));
        assertEquals(git("rev-parse", "main"), git("merge-base", "main", "topic"), "topic is on main");
        // Exactly one merge commit, "merge side", lies between main and topic.
        assertEquals("merge side", git("log", "--merges", "--format=%s", "main..topic"));
        assertFalse(git("status", "--porcelain").contains("UU"));
    }

    /**
     * Job: the compare tool chosen on the Compare page of Edit > Preferences (an external program)
     * is what Compare runs, with HEAD's copy of the selected file and the file.
     */
    @Test
    void compareRunsTheToolChosenInThePreferences() throws Exception {
        final Path record = dir.resolve("compared.txt");
        final Path script = dir.resolve("compare.sh");
        // The script records the first file's content and the second argument. It writes to a
        // .part file and then renames it, so the record appears only when it is complete.
        Files.writeString(script, "#!/bin/sh\n{ cat \"$1\"; echo \"$2\"; } > " + record + ".part && mv " + record + ".part " + record + "\n");
        assertTrue(script.toFile().setExecutable(true));
        Files.writeString(repo.dir.resolve("a.txt"), "changed\n");
        openWindow();

        final boolean[] chosen = {false};
        display.timerExec(500, () -> {
            for (Shell shell : display.getShells()) {
                if (shell.isVisible() && "Preferences".equals(shell.getText())) {
                    choose(shell, script.toString());
                    chosen[0] = true;
                }
            }
        });
        menuItem("Edit", "Preferences...").notifyListeners(SWT.Selection, null);
        waitFor(() -> chosen[0]);
        assertTrue(chosen[0], "the Compare page was answered");
        selectFile("a.txt");
        frame.getAction(ConfigKeys.COMPARE).trigger();
        waitFor(() -> Files.exists(record));
        // The first argument is HEAD's copy holding "base", and the second is the working file's
        // path.
        assertEquals("base\n" + repo.dir.resolve("a.txt") + "\n", Files.readString(record));
    }

    /** Chooses the External program compare tool with the command and presses OK. */
    private static void choose(Composite shell, String command) {
        for (Control control : shell.getChildren()) {
            // Each radio is set, selected only if it is External program, and sent Selection,
            // since setSelection alone fires no event.
            if (control instanceof Button radio && (radio.getStyle() & SWT.RADIO) != 0) {
                radio.setSelection("External program".equals(radio.getText()));
                radio.notifyListeners(SWT.Selection, null);
            } else if (control instanceof Text field && field.getParent() instanceof org.eclipse.swt.widgets.Group) {
                field.setText(command);
            } else if (control instanceof Button ok && "OK".equals(ok.getText())) {
                ok.notifyListeners(SWT.Selection, null);
                // Returning stops only this level of the walk, so the radio and the field must
                // come before OK in child order to be set first.
                return;
            } else if (control instanceof Composite composite) {
                choose(composite, command);
            }
        }
    }

    /** Types the text, ticks the check box labelled option and presses OK. */
    private static void answer(Composite shell, String text, String option) {
        for (Control control : shell.getChildren()) {
            if (control instanceof Text field) {
                field.setText(text);
            } else if (control instanceof Button check && option.equals(check.getText())) {
                check.setSelection(true);
            } else if (control instanceof Button ok && "OK".equals(ok.getText())) {
                ok.notifyListeners(SWT.Selection, null);
                return;
            } else if (control instanceof Composite composite) {
                answer(composite, text, option);
            }
        }
    }
}

