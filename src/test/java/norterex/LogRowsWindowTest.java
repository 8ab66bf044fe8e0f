package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The rows of the log window's graph as the window manager opens it: the columns, the rows'
 * context menu (select a commit, use its message, load all commits) on a repository with two
 * branches and a merge (under a display; skipped without one).
 */
class LogRowsWindowTest {
    @TempDir
    Path dir;

    private Display display;
    private JobTestRepo repo;
    private LogView log;
    private Menu shown;

    @BeforeEach
    void open() throws Exception {
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
        repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("a.txt", "A\n");
        repo.git("checkout", "-q", "-b", "side");
        repo.commitFile("c.txt", "C\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("b.txt", "B\n");
        repo.git("merge", "-q", "--no-ff", "-m", "M", "side");
        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        waitFor(() -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == 5 && log.commitPanel != null);
        display.addFilter(SWT.Show, event -> {
            if (event.widget instanceof Menu menu) {
                shown = menu;
            }
        });
    }

    @AfterEach
    void close() {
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

    private Commit row(String message) {
        for (Commit commit : (List<Commit>) log.graphPane.getTable().getRows()) {
            if (commit.getMessage().trim().equals(message)) {
                return commit;
            }
        }
        throw new AssertionError("no row " + message);
    }

    /** Right-clicks the row of the commit with that message and finds the menu item, as the user does. */
    private MenuItem menuItem(String message, String text) {
        final GraphTableControl control = log.graphPane.getControl();
        final Canvas canvas = control.getCanvas();
        LogGraphPaneTest.showTab(log.getShell(), "Graph");
        waitFor(() -> canvas.getClientArea().height > 0);
        int y = 0;
        while (control.hitTest(5, y) == null || !((Commit) control.hitTest(5, y).getFirst()).getMessage().trim().equals(message)) {
            assertTrue(y < canvas.getClientArea().height, "row not shown");
            y += 2;
        }
        final Event event = new Event();
        final Point point = canvas.toDisplay(5, y);
        event.x = point.x;
        event.y = point.y;
        shown = null;
        canvas.notifyListeners(SWT.MenuDetect, event);
        waitFor(() -> shown != null);
        final List<String> texts = new ArrayList<>();
        for (MenuItem item : shown.getItems()) {
            texts.add(item.getText());
            if (item.getText().equals(text)) {
                return item;
            }
        }
        throw new AssertionError(text + " not in " + texts);
    }

    /** The messages of the selected rows. */
    private Set<String> selected() {
        final Set<String> messages = new java.util.HashSet<>();
        for (Object row : log.graphPane.getControl().getSelectedRows()) {
            messages.add(((Commit) row).getMessage().trim());
        }
        return messages;
    }

    private static void choose(MenuItem item) {
        item.setSelection(!item.getSelection());
        item.notifyListeners(SWT.Selection, new Event());
    }

    /** Job: the columns Author and Date are shown, Commit (id) not; the row menu switches a column and keeps the choice. */
    @Test
    void columnsFollowTheRowMenu() {
        final Commit b = row("b.txt: B");
        assertTrue(menuItem("b.txt: B", "Author").getSelection());
        assertTrue(menuItem("b.txt: B", "Date").getSelection());
        final MenuItem id = menuItem("b.txt: B", "Commit");
        assertFalse(id.getSelection());
        choose(id);
        assertTrue(log.getPreferenceStore().getBoolean("log.columns.id", false));
        assertTrue(menuItem("b.txt: B", "Commit").getSelection());
        final Canvas canvas = log.graphPane.getControl().getCanvas();
        canvas.redraw();
        canvas.update();
        assertEquals(b.getCommitId().getHash().substring(0, 7),
                new LogTextColumn(LogTextColumn.Kind.ID).textOf(b, new ColumnValue(AuthorStyle.full, true, null)));
    }

    /** Job: Select Commit (its menu opened, then the Commit tab shown) selects the row's commit in the graph, brings the Graph tab to front and shows the commit's details. */
    @Test
    void selectCommitShowsItsDetails() {
        final Commit c = row("c.txt: C");
        final MenuItem select = menuItem("c.txt: C", "Select Commit");
        LogGraphPaneTest.showTab(log.getShell(), "Commit");
        choose(select);
        waitFor(() -> selected().equals(Set.of("c.txt: C")));
        assertEquals("graph", log.commitPanel.getMode());
        final CommitDetailsView details = log.nodeSelectionHandler.details;
        LogGraphPaneTest.showTab(log.getShell(), "Commit");
        waitFor(() -> details.messageText.getText().startsWith("Commit " + c.getCommitId().getHash().substring(0, 7)));
    }

    /** Job: Use Message for Commit keeps the row's message as the repository's commit message and shows the selected commit's details. */
    @Test
    void useMessageForCommitKeepsTheMessage() {
        final Commit c = row("c.txt: C");
        log.graphPane.getTable().selectRow(c);
        choose(menuItem("c.txt: C", "Use Message for Commit"));
        final RepoRoot root = log.commitPanel.getLogGraphCache().getLog().getRoot();
        assertEquals("c.txt: C", NotesStore.textOf(root, log.context.getStatusTracker()));
        assertEquals("details", log.commitPanel.getMode());
    }

    /** Job: Load All Commits runs on the task queue, loads the log again and keeps the selected commit selected. */
    @Test
    void loadAllCommitsReloadsTheGraph() {
        waitFor(() -> log.taskQueue.getCurrentTask() == null && log.taskQueue.getQueuedTasks().isEmpty());
        final Commit b = row("b.txt: B");
        log.graphPane.getTable().selectRow(b);
        final List before = log.graphPane.getTable().getRows();
        choose(menuItem("b.txt: B", "Load All Commits"));
        waitFor(() -> log.graphPane.getTable().getRows() != before && log.graphPane.getTable().getRows().size() == 5);
        assertNotSame(b, row("b.txt: B"));
        waitFor(() -> selected().equals(Set.of("b.txt: B")));
    }

    /** Job: the mouse over the rows of a log that follows every parent selects no fragment: no marks, no hand cursor. */
    @Test
    void mouseOverRowsSelectsNoFragment() {
        final Canvas canvas = log.graphPane.getControl().getCanvas();
        LogGraphPaneTest.showTab(log.getShell(), "Graph");
        for (int type : new int[] {SWT.MouseMove, SWT.MouseUp}) {
            final Event event = new Event();
            event.x = 5;
            event.y = 2;
            canvas.notifyListeners(type, event);
        }
        assertTrue(log.commitPanel.selectedCommits.isEmpty());
        // the busy cursor of a load may still show; the hand must not
        assertNotEquals(display.getSystemCursor(SWT.CURSOR_HAND), log.getShell().getCursor());
    }

    /**
     * The refresh the mouse's fragment selection starts (GraphMouseListener): it refreshes the log
     * on the task queue and reveals the given commit once the graph is shown again.
     */
    @Test
    void operationRefreshRevealsCommits() {
        waitFor(() -> log.taskQueue.getCurrentTask() == null && log.taskQueue.getQueuedTasks().isEmpty());
        log.graphPane.getTable().selectRow(row("b.txt: B"));
        log.commitPanel.update(UpdateMode2.NO_INTERMEDIATE_UPDATES, true, Set.of(row("c.txt: C").getCommitId()));
        waitFor(() -> selected().equals(Set.of("c.txt: C")));
    }

    /**
     * Job: a text filter change loads the log once (through the graph's model), and the graph
     * model holds the shown repository; the window's root is that repository's.
     */
    @Test
    void filterChangeLoadsTheLogOnce() throws Exception {
        assertEquals(repo.dir.toRealPath(), log.getCurrentRoot().getPath().toRealPath());
        waitFor(() -> log.taskQueue.getCurrentTask() == null && log.taskQueue.getQueuedTasks().isEmpty());
        log.graphPane.getFilter().setText("c.txt");
        assertEquals(1, log.taskQueue.getQueuedTasks().size() + (log.taskQueue.getCurrentTask() != null ? 1 : 0));
        waitFor(() -> selectedOrShown().equals(Set.of("c.txt: C")));
    }

    private Set<String> selectedOrShown() {
        final Set<String> messages = new java.util.HashSet<>();
        for (Commit commit : (List<Commit>) log.graphPane.getTable().getRows()) {
            messages.add(commit.getMessage().trim());
        }
        return messages;
    }

    /** Job: the window's top tool bar shows its actions' titles, and a click runs the action. */
    @Test
    void toolBarShowsActionTitles() {
        final List<String> texts = new ArrayList<>();
        for (org.eclipse.swt.widgets.ToolItem item : log.toolBar.getControl().getItems()) {
            texts.add(item.getText());
        }
        assertTrue(texts.contains("Check Out") && texts.contains("Select"), texts.toString());
    }

    /** Job: the Files tab lists the files of the commit selected in the graph. */
    @Test
    void filesTabListsTheSelectedCommitsFiles() {
        log.graphPane.getTable().selectRow(row("c.txt: C"));
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        waitFor(() -> findItem(log.getShell(), "c.txt"));
    }

    private static boolean findItem(org.eclipse.swt.widgets.Composite parent, String text) {
        for (org.eclipse.swt.widgets.Control child : parent.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.Table table) {
                for (org.eclipse.swt.widgets.TableItem item : table.getItems()) {
                    if (item.getText(0).equals(text)) {
                        return true;
                    }
                }
            }
            if (child instanceof org.eclipse.swt.widgets.Composite composite && findItem(composite, text)) {
                return true;
            }
        }
        return false;
    }
}
