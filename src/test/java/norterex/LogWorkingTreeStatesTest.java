/*
 * Drives the log window's Files view for the first graph row through real SWT events under a live
 * display, on a repository that holds a modified, an added, an untracked, a removed and an
 * unchanged file. The test opens the window through the app's window manager, waits for the graph
 * to fill, selects the row, shows the Files tab and then works its row menu, its filter field, its
 * toolbar toggles, its State column header and Refresh. Each check reads the table back through
 * states or its items. The waitFor helper pumps the display's event loop until a condition holds
 * or 20 seconds pass. The clickTool and findFilter helpers walk the widget tree depth first.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.swt.widgets.ToolBar;
import org.eclipse.swt.widgets.ToolItem;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The states of the Working Tree row's files in the log window's Files view, as the window manager
 * opens it (under a display; skipped without one).
 */
class LogWorkingTreeStatesTest {
    /**
     * JUnit gives each test a fresh directory, so the repository and the app's files never carry
     * over between tests.
     */
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void createDisplay() {
        // Without DISPLAY the test is skipped rather than failed, and display stays null.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        // Each test gets a display on this thread, and disposeDisplay ends it afterwards, so every
        // test starts from a new one.
        display = Display.getDefault();
    }

    @AfterEach
    void disposeDisplay() {
        // The null check covers tests skipped by the assumption, and the isDisposed check keeps
        // dispose from running twice on one display.
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Job: the row menu shows the State column, which names each file's state; the File Filter
     * field lists the matching files; Show Untracked Files takes the untracked file out, Show Unchanged Files lists the unchanged ones; the column's
     * header sorts by state; a file changed from a shell is modified after Refresh.
     */
    @Test
    void filesOfTheWorkingTreeShowTheirState() throws Exception {
        // The expected sorted list also names a.txt, so the repository starts with that file
        // committed.
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        repo.commitFile("m.txt", "M\n");
        repo.commitFile("d.txt", "D\n");
        repo.commitFile("s.txt", "S\n");
        // m.txt changes only on disk (Modified), new.txt is staged (Added), n.txt is never added
        // (Untracked), d.txt is deleted from disk (Removed), and s.txt stays as committed.
        Files.writeString(repo.dir.resolve("m.txt"), "M\nchanged\n");
        Files.writeString(repo.dir.resolve("new.txt"), "A\n");
        repo.git("add", "new.txt");
        Files.writeString(repo.dir.resolve("n.txt"), "N\n");
        Files.delete(repo.dir.resolve("d.txt"));
        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        // The graph rows, the commit panel and the first row's ref all arrive asynchronously, so
        // every one of them is waited for before the row is selected.
        waitFor(() -> log.graphPane.getTable() != null && !log.graphPane.getTable().getRows().isEmpty() && log.commitPanel != null
                && ((Commit) log.graphPane.getTable().getRows().get(0)).getRef() != null);
        log.graphPane.getTable().selectRow((Commit) log.graphPane.getTable().getRows().get(0));
        LogGraphPaneTest.showTab(log.getShell(), "Files");
        final Table files = (Table) log.changesController.selection.getFileTable().getControl();
        // Four files means m, new, n and d; s.txt is unchanged and is not yet listed.
        waitFor(() -> states(files).size() == 4);

        // MenuDetect lets the table build its row menu, so the menu's items can be read.
        files.notifyListeners(SWT.MenuDetect, new Event());
        for (MenuItem item : files.getMenu().getItems()) {
            if (item.getText().equals("State")) {
                // notifyListeners does not change the check mark by itself, so the selection is
                // set first and the Selection event is sent after it.
                item.setSelection(true);
                item.notifyListeners(SWT.Selection, new Event());
            }
        }
        // Column 2 is the State column, and a width of zero would mean that it is hidden.
        assertTrue(files.getColumn(2).getWidth() > 0, "the State column is shown");
        assertEquals(Map.of("m.txt", "Modified", "new.txt", "Added", "n.txt", "Untracked", "d.txt", "Removed"), states(files));

        // the File Filter field lists the matching files only
        final Text filter = findFilter(log.getShell());
        // "m.t" occurs only in m.txt; new.txt contains "w.t" instead, so it drops out along with
        // the rest.
        filter.setText("m.t");
        assertEquals(Map.of("m.txt", "Modified"), states(files));
        filter.setText("");

        // These two clicks hide n.txt and bring in the unchanged a.txt and s.txt.
        clickTool(log.getShell(), "Show Untracked Files");
        clickTool(log.getShell(), "Show Unchanged Files");
        // sorted by state (the column's header), then by path
        files.getColumn(2).notifyListeners(SWT.Selection, new Event());
        final List<String> listed = new ArrayList<>();
        for (TableItem item : files.getItems()) {
            listed.add(item.getText(0) + " " + item.getText(2));
        }
        assertEquals(List.of("a.txt Unmodified", "s.txt Unmodified", "m.txt Modified", "d.txt Removed", "new.txt Added"), listed);

        // The file is changed behind the app's back, so only Refresh can bring the new state into
        // the view.
        Files.writeString(repo.dir.resolve("s.txt"), "S\nchanged\n");
        clickTool(log.getShell(), "Refresh");
        waitFor(() -> "Modified".equals(states(files).get("s.txt")));
    }

    /**
     * Fails with "timed out" once 20 seconds have passed without the condition becoming true.
     */
    private void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            if (!display.readAndDispatch()) {
                // When no event is pending, the 50 ms timer makes sure that sleep wakes up, so the
                // condition is checked again even if nothing else happens.
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }

    /** The listed files' names with the text of their State column. */
    private static Map<String, String> states(Table table) {
        final Map<String, String> states = new HashMap<>();
        for (TableItem item : table.getItems()) {
            // Only items that carry data are counted, and a second item with the same name would
            // overwrite the first in the map.
            if (item.getData() != null) {
                states.put(item.getText(0), item.getText(2));
            }
        }
        return states;
    }

    /**
     * Searches the whole tree, recursing into every Composite (ToolBars included), and fires
     * Selection on every matching ToolItem, not only the first one.
     */
    static void clickTool(Composite parent, String text) {
        for (Control child : parent.getChildren()) {
            if (child instanceof ToolBar bar) {
                for (ToolItem item : bar.getItems()) {
                    if (item.getText().equals(text)) {
                        item.notifyListeners(SWT.Selection, new Event());
                    }
                }
            }
            if (child instanceof Composite composite) {
                clickTool(composite, text);
            }
        }
    }

    private static Text findFilter(Composite parent) {
        for (Control child : parent.getChildren()) {
            // Returns the first Text whose hint message is "File Filter", or null if the tree has
            // none.
            if (child instanceof Text text && "File Filter".equals(text.getMessage())) {
                return text;
            }
            final Text found = child instanceof Composite composite ? findFilter(composite) : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
