/*
 * Base for a commit-graph view that schedules background graph loads and applies their results on
 * the UI thread. Subclasses supply the graph source, the load itself and how a graph and a
 * revelation are applied. refreshWith and the row listener wrap work in tasks run through
 * graphLoader. buildGraph feeds the source's current result through applyResult, which calls
 * onGraphLoaded, applyGraph and handleRevelation in that order. Pending loads registered by
 * beginLoad are kept on the UI thread and drive the loading state and the tab title built in
 * bindProgress, while setGraph swaps cached layouts whenever the displayed commit changes.
 */
package norterex;

import com.miratra.q.core.prop.PropDescBase;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public abstract class AbstractLogGraph implements LogViewOptions {
    static final Logger2 log = LogFactory.getLogger("norterex.log.graph.content");
    private static final PropDescBase showCommitCountProperty = new ShowCommitCountProperty();
    private static final PropDescBase preserveSelectionProperty = new PreserveSelectionProperty();
    private static final String loadingText = Messages.get("Loading");
    private final GraphLoader graphLoader;
    final GraphContext context;
    private final GraphCache graphCache;
    private final SelectionContext settings;
    /**
     * PendingLoad entries kept in descending index order; they are added and removed only inside
     * invokeLater callbacks.
     */
    private final List pendingLoads;
    /**
     * Commit whose layout the context currently shows; setGraph stores the layout under it before
     * switching to another commit.
     */
    @Nullable
    private GitEnvironment currentHandle;
    private TimerBase refreshTimer;
    private boolean refreshDisabled;
    /**
     * Set while applyGraph runs, so the row listener ignores row changes caused by that update.
     */
    private boolean updating;

    @Nullable
    protected abstract GraphSource getGraph();

    protected abstract void loadGraph(@NotNull Set commitIds, @NotNull UpdateMode2 mode, boolean force, @NotNull ProgressDialog progressDialog, @NotNull CommitFilter commitFilter) throws GitException;

    protected abstract boolean handleRevelation(@NotNull Revelation revelation);

    protected abstract void onGraphLoaded(@NotNull Graph graph);

    protected abstract boolean applyGraph(@Nullable Graph graph, @Nullable GraphResult result, @Nullable Revelation revelation);

    @Nullable
    protected abstract BaseTask createLoadTask(@NotNull GraphSource source, @NotNull HitTester hitTester, int row);

    protected AbstractLogGraph(@NotNull Options options, @NotNull GraphModel settings, @NotNull GraphContext context, @NotNull GraphCache cache, @NotNull SelectionContext selectionContext, @NotNull LoadSettings loadSettings) {
        this.pendingLoads = new ArrayList();
        this.context = context;
        this.graphCache = cache;
        this.settings = selectionContext;
        this.graphLoader = new GraphLoader(options, loadSettings);
        // Preference changes force a RESET refresh that is always applied and keeps no commits.
        // The listener is held in a field so resetAndReload can detach it.
        this.preferenceListener = (h) -> {
            this.refreshWith(UpdateMode2.RESET, true, Collections.emptySet());
        };
        selectionContext.addListener("settings.preferences", this.preferenceListener);
        settings.addListener((h) -> {
            ApplicationThread.assertUiThread();
            if (!this.refreshDisabled) {
                Set selectedCommitIds;
                // With the preserve property off and the model already loaded, the refresh starts
                // with an empty selection; otherwise the currently selected commits are carried
                // into it.
                if (!preserveSelectionProperty.getValue() && settings.isLoaded()) {
                    selectedCommitIds = Collections.emptySet();
                } else {
                    selectedCommitIds = CommitSets.toCommitSet(this.context.getSelected().getItems());
                }

                this.refreshWith(UpdateMode2.RESET, false, selectedCommitIds);
            }
        });
    }

    private final SettingsListener preferenceListener;

    @Override
    public final boolean isDisposed() {
        return this.context.isDisposed();
    }

    public GraphContext getContext() {
        return this.context;
    }

    /**
     * Cancels every task in the loader, then lets the subclass apply a null graph, result and
     * revelation.
     */
    public final void reload() {
        this.graphLoader.cancelAll();
        this.applyGraph((Graph)null, (GraphResult)null, (Revelation)null);
    }

    /**
     * Detaching the listener means later preference changes no longer trigger refreshes.
     */
    public final void resetAndReload() {
        this.reload();
        this.settings.removeListener(this.preferenceListener);
    }

    public final void refresh() {
        // keepIgnored false: onGraphLoaded runs only if the graph is incomplete or differs from
        // the shown one.
        this.buildGraph((Revelation)null, false, false);
    }

    public final void refreshForced() {
        // keepIgnored true makes onGraphLoaded run even for the same complete graph.
        this.buildGraph((Revelation)null, true, false);
    }

    public final void installRowListener() {
        HitTester hitTester = this.context.getHitTester();
        hitTester.addRowListener((fromRow, toRow) -> {
            // Skipped during applyGraph and while the context is inactive; the subclass may return
            // null for the last visible row to schedule nothing.
            if (!this.updating && this.context.isActive()) {
                GraphSource graphSource = this.getGraph();
                if (graphSource != null) {
                    BaseTask task = this.createLoadTask(graphSource, hitTester, toRow);
                    if (task != null) {
                        this.scheduleTask(task, true, ProgressDialog.DEFAULT, CommitFilter.DEFAULT);
                    }
                }
            }
        });
    }

    /**
     * Builds the title as the Graph label plus, in parentheses, the text of a pending load for the
     * shown commit, or else the selected commit count when that property is on. Example: pending
     * text "Fetching" gives "Graph (Fetching)"; no load, property on and 42 selected commits gives
     * "Graph (42)".
     */
    public final void bindProgress(GraphContext context, TitleSink titleOwner) {
        Runnable refresher = () -> {
            if (!context.isDisposed()) {
                String loadingDescription = this.describeLoading();
                StringBuilder builder = new StringBuilder();
                builder.append(Messages.get("Graph"));
                if (loadingDescription != null) {
                    builder.append(" (");
                    builder.append(loadingDescription);
                    builder.append(")");
                } else if (showCommitCountProperty.getValue()) {
                    builder.append(" (");
                    builder.append(context.getSelectedCommits().size());
                    builder.append(")");
                }

                titleOwner.setTitle(builder.toString());
            }
        };
        // The timer receives this object as its LogViewOptions and runs the refresher with a 100
        // ms interval, with executeOnEdt false.
        context.addDisposeListener(refresher::run);
        this.refreshTimer = new GraphRefreshTimer(this, 100, false, this, refresher);
    }

    /**
     * The load is added asynchronously on the UI thread; closing the returned handle removes it
     * again, and the handle's setText changes the text shown in the title.
     */
    public final ProgressMonitorSink beginLoad(int priority, @Nullable String text, @NotNull GitEnvironment commit, @NotNull ProgressDialog listener) {
        PendingLoad load = new PendingLoad(commit, priority);
        load.text = text;
        this.addPendingLoad(load);
        return new GraphProgressHandle(this, load, listener);
    }

    protected boolean isGraphReady(@NotNull GraphResult result) {
        return result.isReady();
    }

    /**
     * Returns null without applying anything when there is no source or the context is disposed;
     * otherwise applies the source's current result and returns that result's graph.
     */
    @Nullable
    protected final Graph buildGraph(@Nullable Revelation reveal, boolean keepIgnored, boolean useLocationService) {
        ApplicationThread.assertUiThread();
        GraphSource graphSource = this.getGraph();
        if (graphSource != null && !this.context.isDisposed()) {
            GraphResult result = graphSource.getResult();
            this.applyResult(result, reveal, keepIgnored, useLocationService);
            return result.getGraph();
        } else {
            return null;
        }
    }

    protected final TaskHandle runTask(@NotNull BaseTask task, boolean force, @NotNull ProgressDialog listener, @NotNull CommitFilter commitFilter) {
        return this.scheduleTask(task, force, listener, commitFilter);
    }

    /**
     * Does nothing without a graph source. alwaysApply becomes the task's force flag handed to
     * loadGraph, while the scheduling itself is always forced.
     */
    public final void refreshWith(UpdateMode2 mode, boolean alwaysApply, Set viewCommits) {
        GraphSource graphSource = this.getGraph();
        if (graphSource != null) {
            GraphRefreshTask task = new GraphRefreshTask(this, ((GraphSource)graphSource).getCommit(), "Log-Graph-Refresh", viewCommits, mode, alwaysApply);
            this.scheduleTask(task, true, ProgressDialog.DEFAULT, CommitFilter.DEFAULT);
        }
    }

    @NotNull
    public final OperationContext createView(boolean noGit) {
        return new CacheUpdateCallback(this, noGit);
    }

    public final void setRefreshDisabled(boolean disabled) {
        // Calls must alternate: setting the value it already has fails the assertion.
        Assertions.assertTrue(disabled != this.refreshDisabled);
        this.refreshDisabled = disabled;
    }

    /**
     * Returns false, or throws in strict builds, when a non-null graph is not the one in the
     * source's current result, so a late result from an older load is not shown. A null graph
     * always passes this check.
     */
    protected final boolean setGraph(@Nullable Graph newGraph, @Nullable GraphUpdate update) {
        log.debug(() -> "Set graph to " + (newGraph != null?newGraph.getCommit() + BuildFlags.describe(newGraph) : "<null>"));
        ApplicationThread.assertUiThread();
        GraphSource graphSource = this.getGraph();
        if (newGraph != null && (graphSource == null || ((GraphSource)graphSource).getResult().getGraph() != newGraph)) {
            if (BuildFlags.isStrict()) {
                throw new ConsistencyException();
            } else {
                log.info("Skipping obsolete graph " + newGraph.getCommit() + BuildFlags.describe(newGraph) + " for " + (graphSource != null?((GraphSource)graphSource).getCommit() : "<null>"));
                return false;
            }
        } else {
            GitEnvironment commitToStore = newGraph != null?newGraph.getCommit() : null;
            CacheEntry cacheEntry = null;
            boolean cacheRecreated = false;
            // Only when the displayed commit changes, the current layout is saved under the old
            // commit. The new commit's cached layout is then taken and its slot cleared, so only
            // the context holds it, and cacheRecreated is true when none was cached. Example:
            // going from A to B saves A's layout, which a later return to A takes back. For an
            // unchanged commit, null and false are passed.
            if (!ClientRequest.isSame(this.currentHandle, commitToStore)) {
                if (this.currentHandle != null) {
                    CacheEntry storing = this.context.getHitTester().getLayout();
                    this.graphCache.store(this.currentHandle, storing);
                }

                if (commitToStore != null) {
                    cacheEntry = this.graphCache.take(commitToStore);
                    this.graphCache.store(commitToStore, (CacheEntry)null);
                }

                cacheRecreated = cacheEntry == null;
            }

            boolean result = this.context.update(newGraph, cacheEntry, cacheRecreated, update);
            // Recorded only after the update, so the next switch stores the layout under this
            // commit.
            this.currentHandle = commitToStore;
            return result;
        }
    }

    void applyResult(@NotNull GraphResult result, @Nullable Revelation reveal, boolean keepIgnored, boolean useLocationService) {
        ApplicationThread.assertUiThread();
        Graph oldGraph = this.context.getCurrentGraph();
        Graph graph = result.getGraph();
        // onGraphLoaded runs when forced, when the graph is still incomplete, or when it differs
        // from the one shown. Example: the same complete graph applied again by refresh skips it.
        if (keepIgnored || !graph.isComplete() || graph != oldGraph) {
            this.onGraphLoaded(graph);
        }

        // A revelation whose payload is outdated for this context becomes null and is neither
        // applied nor handled.
        reveal = Revelation.discardIfOutdated(reveal, this.context);
        // The finally block clears the flag even if applyGraph throws, so later row loads are not
        // blocked.
        this.updating = true;

        try {
            this.applyGraph(graph, result, reveal);
        } finally {
            // the flag is cleared afterwards
            this.updating = false;
        }

        // Handled after the graph is applied, so the revelation works on the new graph.
        if (reveal != null) {
            this.handleRevelation(reveal);
        }

    }

    /**
     * Without a source, returns the generic text if anything is pending. With a source, returns
     * the text of the first pending load for the source's commit, which is the highest-index one
     * given the list order, or null if there is none. The text is read under the load's lock, as
     * GraphProgressHandle.setText writes it, and a null text falls back to the generic text.
     */
    @Nullable
    private String describeLoading() {
        GraphSource source = this.getGraph();
        if (source == null) {
            return this.pendingLoads.size() > 0?loadingText : null;
        } else {
            Iterator i$ = this.pendingLoads.iterator();

            PendingLoad load;
            do {
                if (!i$.hasNext()) {
                    return null;
                }

                load = (PendingLoad)i$.next();
            } while(!ClientRequest.isSame(load.commit, source.getCommit()));

            String text;
            synchronized(load) {
                text = load.text != null?load.text : loadingText;
            }

            return text;
        }
    }

    /**
     * Wraps the task in a GraphRunTask with the same commit and name, and lets the loader run it
     * with the given force, progress dialog and filter.
     */
    private TaskHandle scheduleTask(@NotNull BaseTask task, boolean force, @NotNull ProgressDialog listener, @NotNull CommitFilter commitFilter) {
        GraphRunTask st = new GraphRunTask(this, task.getCommit(), task.getName(), task);
        TaskHandle taskHandle = this.graphLoader.run(st, force, listener, commitFilter);
        return taskHandle;
    }

    void cancelRefreshTimer() {
        if (this.refreshTimer != null) {
            this.refreshTimer.cancel();
        }

    }

    private void addPendingLoad(PendingLoad load) {
        ApplicationThread.invokeLater(() -> {
            // The negated compare keeps higher indexes first: indexes 1 and 5 end up ordered 5, 1.
            ListUtil.insertSorted(this.pendingLoads, load, (Comparator<PendingLoad>) (first, second) -> {
                return -Integer.compare(first.index, second.index);
            }, false);
            // The loading state is recomputed after each change and is true only while
            // describeLoading finds a matching load.
            this.context.setLoading(this.describeLoading() != null);
            this.cancelRefreshTimer();
        }, this.context);
    }

    void removePendingLoad(PendingLoad load) {
        ApplicationThread.invokeLater(() -> {
            // The load must be present; removing one never added, or already removed, fails the
            // assertion.
            Assertions.assertTrue(this.pendingLoads.remove(load));
            this.context.setLoading(this.describeLoading() != null);
            this.cancelRefreshTimer();
        }, this.context);
    }
}
