package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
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
 * A drag in the log window's graph as the window manager opens it, driven by the canvas' mouse
 * events and drag and drop: what a press selects and what the drag carries (under a display;
 * skipped without one).
 */
class LogGraphDragWindowTest {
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
        // main, origin/main: base A(v1) B; side: A C D.
        repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("a.txt", "A\n");
        repo.git("tag", "v1");
        repo.git("checkout", "-q", "-b", "side");
        repo.commitFile("c.txt", "C\n");
        repo.commitFile("d.txt", "D\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("b.txt", "B\n");
        repo.git("update-ref", "refs/remotes/origin/main", "main");
        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        waitFor(() -> log.graphPane.getTable() != null && log.graphPane.getTable().getRows().size() == 5 && log.commitPanel != null);
        LogGraphPaneTest.showTab(log.getShell(), "Graph");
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

    /**
     * Job: a plain press on one of two selected commits keeps both selected, so the drag onto
     * main's label (beside origin/main's) cherry-picks both to main; a press and release with no drag selects that row alone.
     */
    @Test
    void dragCarriesAllSelectedCommits() throws Exception {
        final String b = repo.git("rev-parse", "main");
        click(at("c.txt: C"), 0);
        click(at("d.txt: D"), SWT.MOD1);
        assertEquals(2, selected().size());
        press(at("c.txt: C"), 0);
        assertEquals(Set.of(row("c.txt: C"), row("d.txt: D")), selected());
        final Point main = new Point(x(log.graphPane.getControl(), at("b.txt: B").y, "refs/heads/main"), at("b.txt: B").y);
        assertTrue(main.x > 5);
        dragAndDrop(at("c.txt: C"), main, "Cherry-Pick Commits to refs/heads/main");
        waitFor(() -> git("rev-parse", "main~2").equals(b) && git("log", "-2", "--format=%s", "main").equals("d.txt: D\nc.txt: C"));

        waitFor(() -> log.graphPane.getTable().getRows().size() == 7);
        click(at("c.txt: C"), 0);
        click(at("d.txt: D"), SWT.MOD1);
        click(at("d.txt: D"), 0);
        assertEquals(Set.of(row("d.txt: D")), selected());
    }

    /**
     * Job: a press beside the labels of side's newest commit drags the commit (its drop offers
     * commit actions, not the branch's); a press on side's label drags the branch.
     */
    @Test
    void newestCommitOfABranchDragsAsACommit() throws Exception {
        press(at("d.txt: D"), 0);
        final List<String> commitItems = dragAndDrop(at("d.txt: D"), at("b.txt: B"), "Cancel");
        assertTrue(commitItems.stream().anyMatch(item -> item.startsWith("Cherry-Pick") || item.startsWith("Move")), commitItems.toString());
        assertFalse(commitItems.stream().anyMatch(item -> item.contains("refs/heads/side")), commitItems.toString());

        final Point label = new Point(x(log.graphPane.getControl(), at("d.txt: D").y, "refs/heads/side"), at("d.txt: D").y);
        assertTrue(label.x > 5);
        press(label, 0);
        dragAndDrop(label, at("b.txt: B"), "Set 'refs/heads/side' to");
        waitFor(() -> git("rev-parse", "side").equals(git("rev-parse", "main")));
    }

    /**
     * The x of the label of the ref (full name, refs/...) on the graph's row at y, once painted; 5
     * (the lanes, no label) for a key that is no ref's name or when the row shows no such label.
     */
    static int x(GraphTableControl control, int y, String ref) {
        final Display display = control.getCanvas().getDisplay();
        final long end = System.currentTimeMillis() + 5_000;
        while (ref.startsWith("refs/") && System.currentTimeMillis() < end) {
            for (int x = 0; x < control.getCanvas().getClientArea().width; x++) {
                if (control.hitTest(x, y).getSecond() instanceof RefLabel label && label.getRefName().getName().equals(ref)) {
                    return x + 1;
                }
            }
            control.getCanvas().redraw();
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
        return 5;
    }

    private String git(String... args) {
        try {
            return repo.git(args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private Commit row(String message) {
        return ((List<Commit>) log.graphPane.getTable().getRows()).stream().filter(commit -> commit.getMessage().trim().equals(message))
                .findFirst().orElseThrow(() -> new AssertionError("no row " + message));
    }

    private Set<?> selected() {
        return log.graphPane.getControl().getSelectedRows();
    }

    /** A point in the lanes (left of the labels) of the row on the graph's canvas. */
    private Point at(String message) {
        final Commit row = row(message);
        final GraphTableControl control = log.graphPane.getControl();
        waitFor(() -> control.getCanvas().getClientArea().height > 0);
        for (int y = 0; y < control.getCanvas().getClientArea().height; y += 2) {
            final Pair hit = control.hitTest(5, y);
            if (hit != null && hit.getFirst() == row) {
                return new Point(5, y);
            }
        }
        throw new AssertionError("row not shown: " + message);
    }

    /** Presses the first button at the point as the canvas gets it, with the keys held. */
    private void press(Point at, int keys) {
        mouse(SWT.MouseDown, at, keys);
    }

    private void click(Point at, int keys) {
        mouse(SWT.MouseDown, at, keys);
        mouse(SWT.MouseUp, at, keys);
    }

    private void mouse(int type, Point at, int keys) {
        final Event event = new Event();
        event.button = 1;
        event.x = at.x;
        event.y = at.y;
        event.stateMask = keys;
        log.graphPane.getControl().getCanvas().notifyListeners(type, event);
    }

    /**
     * Drags from the point (pressed before) onto the point of the canvas as SWT tells the canvas' drag source and drop
     * target, drops and chooses the drop menu's item starting with item; returns the menu's items.
     */
    private List<String> dragAndDrop(Point from, Point onto, String item) throws Exception {
        final Canvas canvas = log.graphPane.getControl().getCanvas();
        final DragSource source = (DragSource) canvas.getData(DND.DRAG_SOURCE_KEY);
        final DropTarget target = (DropTarget) canvas.getData(DND.DROP_TARGET_KEY);
        for (DragSourceListener listener : source.getDragListeners()) {
            listener.dragStart(LogWindowJobsTest.dndEvent(DragSourceEvent.class, source, from.x, from.y));
        }
        final Point point = canvas.toDisplay(onto);
        shown = null;
        for (DropTargetListener listener : target.getDropListeners()) {
            listener.drop(LogWindowJobsTest.dndEvent(DropTargetEvent.class, target, point.x, point.y));
        }
        waitFor(() -> shown != null && shown.getItemCount() > 0);
        final List<String> items = new ArrayList<>();
        for (MenuItem menuItem : shown.getItems()) {
            items.add(menuItem.getText());
        }
        LogWindowJobsTest.choose(shown, item);
        for (DragSourceListener listener : source.getDragListeners()) {
            listener.dragFinished(LogWindowJobsTest.dndEvent(DragSourceEvent.class, source, 0, 0));
        }
        return items;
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
}
