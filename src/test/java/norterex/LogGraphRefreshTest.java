/*
 * Checks that the log window's graph survives a refresh and shows load progress in its tab title.
 * The test opens a repository through the test application and waits for its graph rows by pumping
 * the SWT event loop. It then commits, refreshes, and asserts that the same graph cache and graph
 * object are shown with the selection kept. `rows` reads the table's rows, `graphTabTitle`
 * searches the widget tree for the graph tab, and `waitFor` drives the display until a condition
 * holds or 20 seconds pass.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Assumptions;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The log window's graph as its graph framework loads, applies and refreshes it (under a display;
 * skipped without one).
 */
class LogGraphRefreshTest {
    @TempDir
    Path dir;

    private Display display;

    @BeforeEach
    void open() {
        // `Display.getDefault()` needs an X server, so the test is skipped rather than failed when
        // `DISPLAY` is unset.
        Assumptions.assumeTrue(System.getenv("DISPLAY") != null, "needs an X display");
        display = Display.getDefault();
    }

    @AfterEach
    void close() {
        // `display` stays null when the assumption in `open()` aborts before assigning it.
        if (display != null && !display.isDisposed()) {
            display.dispose();
        }
    }

    /**
     * Job: the log window shows the graph its framework applied; after a commit, a refresh loads
     * the same log again on the task queue, shows the new commit and keeps the selected commit
     * selected; the tab title shows the text of a load while it runs.
     */
    @Test
    void refreshShowsNewCommit() throws Exception {
        final JobTestRepo repo = new JobTestRepo(dir.resolve("repo"));
        final com.miratra.norterex.NorteRexApp app = com.miratra.norterex.TestApplication.create(dir, display);
        final UrlValidator windows = app.getWindowManager();
        final LogView log = (LogView) windows.openRepository(app.getSession().getRepoLister().addRepository(repo.dir, true, null),
                windows.openOptionsWindow(WindowMode.log, true, false), false, true);
        // The log loads in the background; one row is the repository's starting commit, which the
        // later count of 2 (start plus `b.txt`) bears out.
        waitFor(() -> rows(log).size() == 1);
        final LogGraphCache cache = log.logGraph.getLogGraphCache();
        // `assertSame` checks identity: the pane must show the very graph object the cache holds,
        // not an equal copy.
        assertSame(cache.getGraph(), log.graphPane.getCurrentGraph());
        final Commit base = rows(log).get(0);
        // Selecting the starting commit now lets the test check after the refresh that the
        // selection was carried over.
        log.graphPane.getTable().selectRow(base);

        repo.commitFile("b.txt", "B\n");
        log.refresh(true, Set.of(RefreshScope.ALL), RefreshMode.DEFAULT, null);
        waitFor(() -> rows(log).size() == 2);

        assertSame(cache, log.logGraph.getLogGraphCache(), "the loaded log was refreshed, not made anew");
        assertSame(cache.getGraph(), log.graphPane.getCurrentGraph());
        // Compares commit ids rather than `Commit` objects, because the reload may produce new row
        // objects for the same commit.
        assertEquals(Set.of(base.getCommitId()), new CacheEntry(log.graphPane.getSelectedCommits()).getSelected());
        // The title falls back to plain "Graph" once the refresh's load has finished.
        waitFor(() -> "Graph".equals(graphTabTitle(log.getShell())));

        // a load of the shown log puts its progress text into the title until it ends
        final ProgressMonitorSink load = log.logGraph.beginLoad(0, null, cache.getCommit(), ProgressDialog.NONE);
        load.setText("Reading refs");
        waitFor(() -> "Graph (Reading refs)".equals(graphTabTitle(log.getShell())));
        load.close();
        waitFor(() -> "Graph".equals(graphTabTitle(log.getShell())));
    }

    private static List<Commit> rows(LogView log) {
        final LogGraphTable table = log.graphPane.getTable();
        // Before the first load the pane has no table; an empty list keeps conditions like `size()
        // == 1` false instead of throwing.
        return table != null ? (List<Commit>) table.getRows() : List.of();
    }

    /**
     * Depth-first search that matches the tab by its data "graph", not its text, since the text
     * changes during loads; returns the first match or null.
     */
    private static String graphTabTitle(Composite parent) {
        for (Control child : parent.getChildren()) {
            if (child instanceof CTabFolder folder) {
                for (CTabItem item : folder.getItems()) {
                    if ("graph".equals(item.getData())) {
                        return item.getText();
                    }
                }
            }
            // A `CTabFolder` is itself a `Composite`, so its child controls are searched too after
            // its items.
            if (child instanceof Composite composite) {
                final String title = graphTabTitle(composite);
                if (title != null) {
                    return title;
                }
            }
        }
        return null;
    }

    private void waitFor(BooleanSupplier condition) {
        final long end = System.currentTimeMillis() + 20_000;
        while (!condition.getAsBoolean()) {
            // Fails the test once the 20-second deadline has passed with the condition still
            // false.
            assertTrue(System.currentTimeMillis() < end, "timed out");
            // When no event is pending, the no-op 50 ms timer wakes `sleep()`, so the condition is
            // rechecked at least that often even if only background work changes it.
            if (!display.readAndDispatch()) {
                display.timerExec(50, () -> { });
                display.sleep();
            }
        }
    }
}
