package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Menu;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.GraphController.Navigator;

/**
 * The graph panel of the log window, over the Graph pane's table and the window's graph: it
 * paints the rows' columns, offers the rows' context menu (select a commit, use its message for a
 * commit, the hosting providers' items, load all commits, the columns), follows the mouse over the graph, and runs the
 * operations on the log on the window's task queue, reloading the graph and revealing commits in
 * it afterwards. The log window creates it once the Graph pane is built.
 */
final class CommitPanel implements GraphViewState {
    @NotNull
    final Display display;
    /** The commits (ids) the log marks, as the mouse picked them in the graph. */
    final Set selectedCommits = new LinkedHashSet();
    @NotNull
    final ClientFactory clientFactory;
    @NotNull
    private final LogWindowGraph graph;
    @NotNull
    private final LogGraphPane pane;
    @NotNull
    private final TaskQueue taskQueue;
    @NotNull
    private final TabHost tabs;
    @NotNull
    private final GraphModel graphModel;
    @NotNull
    private final Navigator navigator;
    @NotNull
    private final NotesStore notesStore;
    @NotNull
    private final RowFilter rowFilter;
    @NotNull
    private final DetailsPanelHost host;
    @NotNull
    private final LogColumns columns;
    /** Counts the graph's reloads; a refresh callback made before the last one is outdated. */
    private volatile int reloads;

    /**
     * Takes over the pane's built table: its columns, the rows' context menu, the mouse over the
     * graph; a commit the navigator selects (from another pane) is selected in the graph too.
     */
    CommitPanel(@NotNull LogWindowGraph graph, @NotNull LogGraphPane pane, @NotNull ClientFactory clientFactory, @NotNull TaskQueue taskQueue,
                @NotNull TabHost tabs, @NotNull GraphModel graphModel, @NotNull Navigator navigator, @NotNull NotesStore notesStore,
                @NotNull RowFilter rowFilter, @NotNull CommitTable commitTable, @NotNull SelectionHandler cursor,
                @NotNull PreferenceStore preferences, @NotNull ServiceLocator appContext) {
        this.graph = graph;
        this.pane = pane;
        this.clientFactory = clientFactory;
        this.taskQueue = taskQueue;
        this.tabs = tabs;
        this.graphModel = graphModel;
        this.navigator = navigator;
        this.notesStore = notesStore;
        this.rowFilter = rowFilter;
        this.host = new DetailsPanelHost(appContext, this);
        final GraphTableControl control = pane.getControl();
        final Canvas canvas = control.getCanvas();
        display = canvas.getDisplay();
        columns = new LogColumns(preferences);
        columns.init(control, canvas::redraw);
        columns.loadColumns();
        pane.getTable().columns = columns;
        canvas.addListener(SWT.MenuDetect, this::showMenu);
        final GraphMouseListener mouseListener = new GraphMouseListener(this, cursor, control);
        canvas.addListener(SWT.MouseMove, mouseListener);
        canvas.addListener(SWT.MouseUp, mouseListener);
        commitTable.addSelectionChangeListener(() -> {
            final List rows = new ArrayList();
            for (LogNode node : commitTable.getSelectedNodes()) {
                if (node.getCommit() != null && control.getRows().contains(node.getCommit())) {
                    rows.add(node.getCommit());
                } else if (node.getCommit() == null && node.getWorkingTreeState() != null) {
                    // the working tree's node is the Working Tree row (the first row with a change target)
                    control.getRows().stream().filter(row -> ((Commit) row).getChangeTarget() != null).findFirst().ifPresent(rows::add);
                }
            }
            if (!canvas.isDisposed() && !new HashSet(rows).equals(control.getSelectedRows())) {
                control.setSelection(false, rows);
            }
        });
    }

    /** The host of the log window's panes for menus and rules. */
    @NotNull
    DetailsPanelHost getHost() {
        return host;
    }

    @Nullable
    LogGraphCache getLogGraphCache() {
        return graph.getLogGraphCache();
    }

    /** Where a load reports: to the user when in the foreground, else only to the log. */
    @NotNull
    OperationContext getContext(boolean foreground) {
        return graph.createView(foreground);
    }

    /** A load shows its steps in the progress display. */
    @NotNull
    LogLoadMode getLoadMode(@NotNull ProgressDialog progress) {
        final ProgressDelegate delegate = new ProgressDelegate(this, progress);
        return (source, text) -> delegate.setText(text);
    }

    @NotNull
    GraphViewState getViewState() {
        return this;
    }

    @Nullable
    @Override
    public String getMode() {
        return tabs.getSelectedId();
    }

    @Nullable
    @Override
    public GraphLayoutBase getSelected() {
        return pane.getTable().getLayout();
    }

    /** Reveals the selected commits of the graph with the mode; null when none is selected. */
    @Nullable
    Revelation createRevelation(@NotNull SelectionMode mode, boolean persistent) {
        return revelationOf(pane.getControl().getSelectedRows(), mode, persistent);
    }

    @Nullable
    private static Revelation revelationOf(@NotNull Collection rows, @NotNull SelectionMode mode, boolean persistent) {
        final Set revelations = new LinkedHashSet();
        for (Object row : rows) {
            final CommitId commitId = row instanceof Commit commit ? commit.getCommitId() : (CommitId) row;
            if (commitId != null) {
                revelations.add(new CommitRevelation(commitId, null));
            }
        }
        return revelations.isEmpty() ? null : new Revelation(revelations, mode, false, persistent);
    }

    /** The callback's revelation; null once the graph was reloaded after the callback was made. */
    @Nullable
    Revelation discardIfOutdated(@NotNull RefreshCallback callback) {
        return callback.reloads < 0 || callback.reloads == reloads ? callback.revelation : null;
    }

    /** Shows the loaded graph (on the UI thread), then reveals the revelation's commits. */
    void reload(@Nullable Revelation revelation, boolean keepIgnored, boolean useLocationService) {
        if (!graph.isDisposed()) {
            reloads++;
            graph.buildGraph(revelation, keepIgnored, useLocationService);
        }
    }

    /**
     * Refreshes the shown log graph cache on the graph's loader (see {@link #load}), revealing
     * viewCommits, else the selected commits.
     */
    void update(@NotNull UpdateMode2 mode, boolean alwaysApply, @NotNull Set viewCommits) {
        graph.refreshWith(mode, alwaysApply, viewCommits.isEmpty() ? pane.getControl().getSelectedRows() : viewCommits);
    }

    /**
     * Refreshes the shown log graph cache with the commits the mouse marked, showing its interim
     * graphs when the mode allows; the graph is shown afterwards, revealing viewCommits. With
     * alwaysApply the reveal holds even when the graph was reloaded in the meantime.
     */
    void load(@NotNull UpdateMode2 mode, boolean alwaysApply, @NotNull Set viewCommits, @NotNull ProgressDialog progress, @NotNull CommitFilter filter)
            throws GitException {
        final LogGraphCache cache = getLogGraphCache();
        if (cache == null || cache.getLog() == null) {
            return;
        }
        final RefreshCallback callback = new RefreshCallback(revelationOf(viewCommits, SelectionMode.SET, false), alwaysApply ? -1 : reloads);
        CommitOperationRunner.applyCommitOperation(cache, new CommitSelection(CommitRef.WORKING_TREE, null), new HashSet(selectedCommits), mode,
                null, Selector.AS_IS, clientFactory, getContext(mode.allowsIntermediateUpdates()), graphModel.getMarker(), new RunAndRefreshTask(this, callback), this,
                progress, filter);
    }

    /** The task that loads the log without the refresh's commit limit; null when it is loaded so. */
    @Nullable
    CommitOperationTask createLoadAllTask(@NotNull LogGraphCache cache) {
        final NodeCacheEntry log = cache.getLog();
        if (log == null) {
            return null;
        }
        final LogOperation operation = cache.createOperation(new CommitSelection(CommitRef.WORKING_TREE, null).filter(log), selectedCommits,
                Collections.emptySet(), Selector.AS_IS, true, new EditFlags(true, false, graphModel.getMarker()), Integer.MAX_VALUE);
        return operation != null ? new CommitOperationTask(this, cache.getRepository(), "Log-Load-All", operation,
                createRevelation(SelectionMode.SET, false)) : null;
    }

    /** Loads the log without the refresh's commit limit, then reveals the selected commits. */
    void loadAllCommits() {
        final LogGraphCache cache = getLogGraphCache();
        final CommitOperationTask task = cache != null ? createLoadAllTask(cache) : null;
        if (task != null) {
            taskQueue.submit(filter -> task.execute(ProgressDialog.DEFAULT, filter));
        }
    }

    /** The context menu of the row under the mouse. */
    private void showMenu(@NotNull Event event) {
        final GraphTableControl control = pane.getControl();
        final Canvas canvas = control.getCanvas();
        final Point point = canvas.toControl(event.x, event.y);
        final Pair hit = control.hitTest(point.x, point.y);
        final Menu menu = new Menu(canvas);
        final MenuBuilder builder = new MenuBuilder(menu, new MenuActions(), canvas);
        if (hit != null) {
            final LogGraphCache cache = getLogGraphCache();
            final NodeCacheEntry log = cache != null ? cache.getLog() : null;
            final LogRow row = LogRow.of(log != null ? log.getRoot() : null, (Commit) hit.getFirst());
            final LogRowSelectionHandler select = new LogRowSelectionHandler(graphModel, rowFilter, navigator, row);
            select.setName("Select Commit");
            final DetailsTabRule showGraph = new DetailsTabRule(host, select, this);
            showGraph.setTabSwitcher(tabs);
            builder.add(showGraph);
            final ShowNoteRule useMessage = new ShowNoteRule(navigator, row, this, notesStore, tabs, true);
            useMessage.setName("Use Message for Commit");
            builder.add(useMessage);
            builder.addSeparator();
            // the hosting providers' items on the commit (Add ... Comment, the pull request it heads)
            for (Object action : pane.pullRequests.actionsOf((Commit) hit.getFirst())) {
                builder.add((LoggingInit) action);
            }
            builder.addSeparator();
        }
        builder.add(new LoggingInit("Load All Commits") {
            @Override
            protected void performAction() {
                loadAllCommits();
            }
        });
        builder.addSeparator();
        columns.collectVisibleColumns(builder);
        menu.setLocation(event.x, event.y);
        menu.addListener(SWT.Hide, e -> display.asyncExec(menu::dispose));
        menu.setVisible(true);
    }
}
