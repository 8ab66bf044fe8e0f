package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.dnd.Clipboard;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DragSourceListener;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.DropTargetListener;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.Widget;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Jobs of the log window as the window manager opens it: the drop menu of a drag onto another
 * row, the details' links (copy id, copy and mail the author's address), the compare of two
 * commits, the diff of a picked file, and the filter's content search (under a display; skipped without one).
 */
class LogWindowJobsTest {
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
        // main: base A(v1) B B2 (B2 adds "needle" to b.txt); side: A C D.
        repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("a.txt", "A\n");
        repo.git("tag", "v1");
        repo.git("checkout", "-q", "-b", "side");
        repo.commitFile("c.txt", "C\n");
        repo.commitFile("d.txt", "D\n");
        repo.git("checkout", "-q", "main");
        repo.commitFile("b.txt", "B\n");
        Files.writeString(repo.dir.resolve("b.txt"), "B\nneedle\n");
        repo.git("commit", "-q", "-am", "B2");
        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        waitFor(() -> log.graphPane.getTable() != null && rows().size() == 6 && log.commitPanel != null);
        display.addFilter(SWT.Show, event -> {
            if (event.widget instanceof Menu menu) {
                shown = menu;
            }
        });
    }

    @AfterEach
    void close() {
        System.clearProperty("norterex.desktop.opener");
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Job: dragging onto another row opens the drop menu; each item changes the repository as
     * named, Cancel changes nothing, and a commit dropped onto itself is refused.
     */
    @Test
    void dropMenuChangesTheRepository() throws Exception {
        final String base = git("rev-parse", "main~3");
        final String a = git("rev-parse", "v1");
        final String b2 = git("rev-parse", "main");
        final String d = git("rev-parse", "side");
        assertEquals(DND.DROP_NONE, drag("a.txt: base", "a.txt: base", null));

        // two commits, picked oldest first as git applies them
        log.graphPane.getControl().setSelection(true, List.of(row("d.txt: D"), row("c.txt: C")));
        drag("c.txt: C", "refs/heads/main", "Cherry-Pick Commits to");
        waitFor(() -> git("rev-parse", "main~2").equals(b2) && git("log", "-2", "--format=%s", "main").equals("d.txt: D\nc.txt: C"));
        waitFor(() -> rows().size() == 8);

        drag("refs/heads/side", "a.txt: base", "Cancel");
        assertEquals(d, git("rev-parse", "side"));
        drag("refs/heads/side", "a.txt: base", "Set 'refs/heads/side' to");
        waitFor(() -> git("rev-parse", "side").equals(base) && rows().size() == 6);

        drag("refs/heads/main", "B2", "Reset HEAD to");
        waitFor(() -> git("rev-parse", "main").equals(b2) && rows().size() == 4);

        drag("refs/heads/main", "refs/heads/side", "Check Out Branch");
        waitFor(() -> git("rev-parse", "--abbrev-ref", "HEAD").equals("side") 
                && base.equals(log.commitPanel.getLogGraphCache().getLog().getRoot().getLocation().getHash()));

        drag("refs/heads/side", "a.txt: A", "Check Out Commit");
        waitFor(() -> git("rev-parse", "--abbrev-ref", "HEAD").equals("HEAD") && git("rev-parse", "HEAD").equals(a));
    }

    /**
     * Job: the details' id link copies the id, the author's link offers Copy Email Address and Send
     * Mail (the mailto: URI goes to the desktop's opener), and two selected commits list the files
     * changed between them.
     */
    @Test
    void detailsLinksAndTwoCommitsCompare() throws Exception {
        final Path opened = MenuWindowDriver.recordOpened(dir);
        final Commit d = row("refs/heads/side");
        log.graphPane.getTable().selectRow(d);
        LogGraphPaneTest.showTab(log.getShell(), "Commit");
        final StyledText header = log.nodeSelectionHandler.details.messageText;
        waitFor(() -> header.getText().contains("parent"));

        final Point id = linkAt(header, "norterex://copyCommit?");
        final Event click = new Event();
        click.button = 1;
        click.x = id.x;
        click.y = id.y;
        header.notifyListeners(SWT.MouseUp, click);
        assertEquals(d.getCommitId().getHash(), clipboard());

        choose(mailMenu(header), "Copy Email Address");
        assertEquals("a@localhost", clipboard());
        choose(mailMenu(header), "Send Mail");
        waitFor(() -> Files.exists(opened));
        final String uri = Files.readString(opened).trim();
        assertTrue(uri.startsWith("mailto:a@localhost?subject=Commit%20" + d.getCommitId().getHash().substring(0, 7)), uri);

        log.graphPane.getControl().setSelection(true, List.of(row("B2"), d));
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        waitFor(() -> tableTexts(log.getShell()).containsAll(Set.of("b.txt", "c.txt", "d.txt")));
        // The file of B2 that D lacks: B2's version against none.
        pickFile("b.txt");
        waitFor(() -> changes(true).equals("B\nneedle") && changes(false).isEmpty());
    }

    /** Job: a file picked in the Files tab of a selected commit shows its diff against the parent in the Changes pane. */
    @Test
    void pickedFileOfACommitShowsItsDiff() {
        log.graphPane.getTable().selectRow(row("B2"));
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        waitFor(() -> tableTexts(log.getShell()).equals(Set.of("b.txt")));
        pickFile("b.txt");
        waitFor(() -> changes(false).equals("B\nneedle") && changes(true).equals("B"));
    }

    /** Picks the file in the Files tab's table as a click does. */
    private void pickFile(String name) {
        final org.eclipse.swt.widgets.Table files = (org.eclipse.swt.widgets.Table) log.changesController.selection.getFileTable().getControl();
        for (int i = 0; i < files.getItemCount(); i++) {
            if (files.getItem(i).getText(0).equals(name)) {
                files.setSelection(i);
            }
        }
        files.notifyListeners(SWT.Selection, new Event());
    }

    /** The text of the Changes pane's left (old) or right (new) side. */
    private String changes(boolean left) {
        final DiffViewModel model = log.changesController.getViewModel();
        return (left ? model.getLeftPanel() : model.getRightPanel()).getControl().getText();
    }

    /**
     * Job: a text found nowhere shows no rows; the filter's menu switches on the files' content,
     * which finds the commit that added the text; clearing the filter shows all rows again.
     */
    @Test
    void filterSearchesChangedContent() {
        final Text field = filterField(log.getShell());
        field.setText("needle");
        field.notifyListeners(SWT.DefaultSelection, new Event());
        waitFor(() -> rows().isEmpty());
        final Event icon = new Event();
        icon.detail = SWT.ICON_SEARCH;
        shown = null;
        field.notifyListeners(SWT.DefaultSelection, icon);
        waitFor(() -> shown != null);
        choose(shown, "File Content (very expensive)");
        waitFor(() -> rows().size() == 1 && rows().get(0).getMessage().trim().equals("B2"));
        field.setText("");
        waitFor(() -> rows().size() == 6);
    }

    private String git(String... args) {
        try {
            return repo.git(args);
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private List<Commit> rows() {
        // the commits' rows, without the Working Tree row a reset leaves
        return ((List<Commit>) log.graphPane.getTable().getRows()).stream().filter(commit -> commit.getRef() == null).toList();
    }

    /** The row holding the ref of that full name, else the first row of that message. */
    private Commit row(String key) {
        for (Commit commit : rows()) {
            if (commit.getRefs().stream().anyMatch(ref -> ((RefEntry) ref).getRef().getName().equals(key))) {
                return commit;
            }
        }
        return rows().stream().filter(commit -> commit.getMessage().trim().equals(key)).findFirst()
                .orElseThrow(() -> new AssertionError("no row " + key));
    }

    /** The y of the row in the graph's canvas. */
    private int y(String key) {
        final Commit row = row(key);
        final GraphTableControl control = log.graphPane.getControl();
        LogGraphPaneTest.showTab(log.getShell(), "Graph");
        waitFor(() -> control.getCanvas().getClientArea().height > 0);
        for (int y = 0; y < control.getCanvas().getClientArea().height; y += 2) {
            final Pair hit = control.hitTest(5, y);
            if (hit != null && hit.getFirst() == row) {
                return y;
            }
        }
        throw new AssertionError("row not shown: " + key);
    }

    /**
     * Drags the row onto the other (onto a ref: its label) as SWT tells the canvas' drag source and drop target; with an
     * item, drops and chooses the drop menu's item starting with it. Returns the drag-over's answer.
     */
    private int drag(String from, String onto, String item) throws Exception {
        final Canvas canvas = log.graphPane.getControl().getCanvas();
        final DragSource source = (DragSource) canvas.getData(DND.DRAG_SOURCE_KEY);
        final DropTarget target = (DropTarget) canvas.getData(DND.DROP_TARGET_KEY);
        final DragSourceEvent start = dndEvent(DragSourceEvent.class, source, LogGraphDragWindowTest.x(log.graphPane.getControl(), y(from), from), y(from));
        for (DragSourceListener listener : source.getDragListeners()) {
            listener.dragStart(start);
        }
        final Point point = canvas.toDisplay(LogGraphDragWindowTest.x(log.graphPane.getControl(), y(onto), onto), y(onto));
        final DropTargetEvent over = dndEvent(DropTargetEvent.class, target, point.x, point.y);
        for (DropTargetListener listener : target.getDropListeners()) {
            listener.dragOver(over);
        }
        if (item != null) {
            shown = null;
            for (DropTargetListener listener : target.getDropListeners()) {
                listener.drop(dndEvent(DropTargetEvent.class, target, point.x, point.y));
            }
            waitFor(() -> shown != null && shown.getItemCount() > 0);
            choose(shown, item);
        }
        for (DragSourceListener listener : source.getDragListeners()) {
            listener.dragFinished(dndEvent(DragSourceEvent.class, source, 0, 0));
        }
        return over.detail;
    }

    /** An event of the drag and drop as SWT makes it (its event class is not public). */
    static <T> T dndEvent(Class<T> type, Widget widget, int x, int y) throws Exception {
        final Class<?> dndEvent = Class.forName("org.eclipse.swt.dnd.DNDEvent");
        final java.lang.reflect.Constructor<?> create = dndEvent.getDeclaredConstructor();
        create.setAccessible(true);
        final Event event = (Event) create.newInstance();
        event.widget = widget;
        event.display = widget.getDisplay();
        event.x = x;
        event.y = y;
        event.doit = true;
        event.detail = DND.DROP_MOVE;
        return type.cast(type.getConstructor(dndEvent).newInstance(event));
    }

    /** A point inside the first link of the text starting with the prefix. */
    private static Point linkAt(StyledText text, String prefix) {
        for (StyleRange range : text.getStyleRanges()) {
            if (range.data instanceof String link && link.startsWith(prefix)) {
                final Point point = text.getLocationAtOffset(range.start);
                return new Point(point.x + 1, point.y + text.getLineHeight() / 2);
            }
        }
        throw new AssertionError("no link " + prefix + " in " + text.getText());
    }

    /** The context menu of the author's mail link, opened as a right click does. */
    private Menu mailMenu(StyledText header) {
        final Point point = header.toDisplay(linkAt(header, "norterex://mailto?"));
        final Event event = new Event();
        event.x = point.x;
        event.y = point.y;
        shown = null;
        header.notifyListeners(SWT.MenuDetect, event);
        waitFor(() -> shown != null);
        return shown;
    }

    private String clipboard() {
        final Clipboard clipboard = new Clipboard(display);
        try {
            return (String) clipboard.getContents(TextTransfer.getInstance());
        } finally {
            clipboard.dispose();
        }
    }

    static void choose(Menu menu, String prefix) {
        final List<String> texts = new ArrayList<>();
        for (MenuItem item : menu.getItems()) {
            texts.add(item.getText());
            if (item.getText().startsWith(prefix)) {
                item.setSelection(!item.getSelection());
                item.notifyListeners(SWT.Selection, new Event());
                menu.setVisible(false);
                return;
            }
        }
        throw new AssertionError(prefix + " not in " + texts);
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

    /** The Graph pane's filter field. */
    private static Text filterField(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof Text text && text.getMessage().startsWith("Filter (author")) {
                return text;
            }
            if (child instanceof Composite composite && filterField(composite) != null) {
                return filterField(composite);
            }
        }
        return null;
    }

    private static Set<String> tableTexts(Composite parent) {
        final Set<String> texts = new HashSet<>();
        for (Control child : parent.getChildren()) {
            if (child instanceof org.eclipse.swt.widgets.Table table) {
                for (org.eclipse.swt.widgets.TableItem item : table.getItems()) {
                    texts.add(item.getText(0));
                }
            }
            if (child instanceof Composite composite) {
                texts.addAll(tableTexts(composite));
            }
        }
        return texts;
    }
}
