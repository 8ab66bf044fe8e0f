package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The Working Tree row of the log window as the window manager opens it on a repository with a
 * modified file (under a display; skipped without one).
 */
class LogWorkingTreeRowTest {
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

    private void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /** Job: the log of a dirty repository shows the Working Tree row on top; selecting it lists the modified file in the Files tab. */
    @Test
    void workingTreeRowListsTheModifiedFile() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "B\n");
        Files.writeString(repo.dir.resolve("b.txt"), "B\nchanged\n");
        final LogView log = openLog(repo, 3);
        final Commit top = (Commit) log.graphPane.getTable().getRows().get(0);
        assertNotNull(top.getRef(), "the Working Tree row is on top");
        assertTrue(top.getUnresolvedName().startsWith("Working Tree"), top.getUnresolvedName());
        log.graphPane.getTable().selectRow(top);
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        waitFor(() -> findItem(log.getShell(), "b.txt"));
    }

    /**
     * Job: the log of a repository in the middle of a merge (resolved and staged, not committed)
     * opens, with the Working Tree row merging both heads.
     */
    @Test
    void mergeInProgressShowsTheWorkingTreeMergingBothHeads() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.git("checkout", "-q", "-b", "side");
        repo.commitFile("c.txt", "C\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("b.txt", "B\n");
        repo.git("merge", "-q", "--no-commit", "side");
        final LogView log = openLog(repo, 4);
        final Commit top = (Commit) log.graphPane.getTable().getRows().get(0);
        assertTrue(top.getUnresolvedName().startsWith("Index") && top.getUnresolvedName().endsWith("merging"), top.getUnresolvedName());
        final List<String> parents = parentHashes(top);
        assertEquals(List.of(repo.git("rev-parse", "main"), repo.git("rev-parse", "side")), parents);
    }

    /** Job: the log of a repository whose rebase stopped at a conflict opens, the Working Tree row on the original head too. */
    @Test
    void rebaseInProgressShowsTheWorkingTreeOnTheOriginalHead() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.git("checkout", "-q", "-b", "side");
        repo.commitFile("a.txt", "side\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("a.txt", "main\n");
        new ProcessBuilder("git", "rebase", "main", "side").directory(repo.dir.toFile()).start().waitFor();
        final LogView log = openLog(repo, 4);
        final Commit top = (Commit) log.graphPane.getTable().getRows().get(0);
        assertTrue(top.getUnresolvedName().contains("rebasing"), top.getUnresolvedName());
        final List<String> parents = parentHashes(top);
        assertTrue(parents.contains(repo.git("rev-parse", "side")), parents.toString());
    }

    /**
     * Job: a file picked under the Working Tree row shows its diff in the Changes pane: a modified
     * file the index against the working tree, a staged one HEAD against the index, a renamed one
     * its source in HEAD; with a commit selected too, the commit against the working tree.
     */
    @Test
    void pickedWorkingTreeFileShowsItsDiff() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("b.txt", "B\n");
        repo.commitFile("c.txt", "C\n");
        repo.commitFile("d.txt", "D\n");
        Files.writeString(repo.dir.resolve("b.txt"), "B\nchanged\n");
        Files.writeString(repo.dir.resolve("c.txt"), "C\nstaged\n");
        repo.git("add", "c.txt");
        repo.git("mv", "d.txt", "e.txt");
        final LogView log = openLog(repo, 5);
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        select(log, 0);
        final DiffViewModel model = log.changesController.getViewModel();
        for (String[] file : new String[][] {{"b.txt", "B", "B\nchanged"}, {"c.txt", "C", "C\nstaged"}, {"e.txt", "D", "D"}}) {
            waitFor(() -> pick(log, file[0]));
            waitFor(() -> model.getLeftPanel().getControl().getText().equals(file[1]) && model.getRightPanel().getControl().getText().equals(file[2]));
        }
        // the working tree and the commit of b.txt: the index's files against that commit, each shown as in the working tree
        select(log, 0, 3);
        waitFor(() -> !findItem(log.getShell(), "b.txt") && pick(log, "c.txt"));
        waitFor(() -> model.getLeftPanel().getControl().getText().isEmpty() && model.getRightPanel().getControl().getText().equals("C\nstaged"));
        // a refresh shows new rows of the log; the selected rows and the picked file stay
        final List<?> shown = log.graphPane.getTable().getRows();
        log.refresh(true, java.util.Set.of(RefreshScope.ALL), RefreshMode.DEFAULT, null);
        waitFor(() -> log.graphPane.getTable().getRows() != shown && log.taskQueue.getCurrentTask() == null && log.taskQueue.getQueuedTasks().isEmpty());
        final long end = System.currentTimeMillis() + 1_000;
        waitFor(() -> System.currentTimeMillis() > end);
        final Table files = (Table) log.changesController.selection.getFileTable().getControl();
        assertTrue(files.getSelectionCount() == 1 && files.getSelection()[0].getText(0).equals("c.txt"));
    }

    /** Opens the log window on the repository as the window manager does, and waits for its rows. */
    private LogView openLog(JobTestRepo repo, int rows) throws Exception {
        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        waitFor(() -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == rows && log.commitPanel != null);
        return log;
    }

    private static List<String> parentHashes(Commit row) {
        final List<String> parents = new ArrayList<>();
        for (Object parent : row.getParentNodes()) {
            parents.add(((Commit) parent).getCommitId().getHash());
        }
        return parents;
    }

    /** Picks the listed file as a click does; whether the file is listed. */
    private static boolean pick(LogView log, String name) {
        final Table files = (Table) log.changesController.selection.getFileTable().getControl();
        for (int i = 0; i < files.getItemCount(); i++) {
            if (files.getItem(i).getText(0).equals(name)) {
                files.setSelection(i);
                files.notifyListeners(SWT.Selection, new Event());
                return true;
            }
        }
        return false;
    }

    /** Selects the log's rows at these indexes as a click does. */
    private static void select(LogView log, int... rows) {
        final List<Object> selected = new ArrayList<>();
        for (int row : rows) {
            selected.add(log.graphPane.getTable().getRows().get(row));
        }
        log.graphPane.getControl().setSelection(true, selected);
    }

    private static boolean findItem(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Table table) {
                for (TableItem item : table.getItems()) {
                    if (item.getText(0).equals(text)) {
                        return true;
                    }
                }
            }
            if (child instanceof Composite composite && findItem(composite, text)) {
                return true;
            }
        }
        return false;
    }
}
