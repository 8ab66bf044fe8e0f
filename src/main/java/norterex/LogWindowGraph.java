package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Set;
import java.util.function.Supplier;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log window's graph: the log of the repository the window shows, loaded again on the window's
 * task queue and applied to the Graph pane's table on the UI thread, with the loading text in the
 * Graph tab's title. An operation on the log that reports to {@link #createView(boolean)} shows
 * its interim graphs while it runs.
 */
final class LogWindowGraph extends AbstractLogGraph {
    @NotNull
    private final LogGraphPane pane;
    @NotNull
    private final Supplier<NodeCache> shownRepository;
    /** The log window's graph panel, null until the window built it. */
    @NotNull
    private final Supplier<CommitPanel> panel;
    @NotNull
    private final UiContext uiContext;

    /**
     * @param shownRepository the node cache of the repository the window shows, null for none
     * @param panel           the window's graph panel, which runs the loads
     */
    LogWindowGraph(@NotNull Options options, @NotNull GraphModel graphModel, @NotNull LogGraphPane pane, @NotNull SelectionContext preferences,
                   @NotNull Supplier<NodeCache> shownRepository, @NotNull Supplier<CommitPanel> panel,
                   @NotNull UiContext uiContext) {
        super(options, graphModel, pane, new GraphCache(), preferences, () -> options.getDateSettings().getFormat());
        this.pane = pane;
        this.shownRepository = shownRepository;
        this.panel = panel;
        this.uiContext = uiContext;
    }

    /** The log graph cache of the repository shown, null until its log was loaded once. */
    @Nullable
    LogGraphCache getLogGraphCache() {
        final NodeCache nodeCache = shownRepository.get();
        return nodeCache != null ? nodeCache.getLogGraph() : null;
    }

    @Nullable
    @Override
    protected GraphSource getGraph() {
        return getLogGraphCache();
    }

    /**
     * Loads the log again from the repository through the window's graph panel (RESET loads it
     * whole), which shows it with the commits revealed once the load is done; a failed load is
     * shown in the window.
     */
    @Override
    protected void loadGraph(@NotNull Set commitIds, @NotNull UpdateMode2 mode, boolean force, @NotNull ProgressDialog progressDialog, @NotNull CommitFilter commitFilter) throws GitException {
        final CommitPanel commitPanel = panel.get();
        if (commitPanel == null) {
            return;
        }
        try {
            commitPanel.load(mode, force, commitIds, progressDialog, commitFilter);
        } catch (GitException e) {
            ExceptionHandler.handle(e, false, uiContext);
        }
    }

    /** Selects the revelation's commits that the table shows. */
    @Override
    protected boolean handleRevelation(@NotNull Revelation revelation) {
        final LogGraphTable table = pane.getTable();
        final List rows = new ArrayList();
        for (Object commitId : revelation.getCommits()) {
            final Commit row = table != null ? table.findCommit((CommitId) commitId) : null;
            if (row != null) {
                rows.add(row);
            }
        }
        if (rows.isEmpty()) {
            return false;
        }
        context.getHitTester().setSelection(true, rows);
        return true;
    }

    /** Lays the graph out for the table. */
    @Override
    protected void onGraphLoaded(@NotNull Graph graph) {
        ((CommitGraphLayout) graph).layout(GraphOptions.defaults(), NodeOrdering.defaults(), false, StatsCollector.DEFAULT);
    }

    @Override
    protected boolean applyGraph(@Nullable Graph graph, @Nullable GraphResult result, @Nullable Revelation revelation) {
        return setGraph(graph, new GraphUpdate(Collections.emptySet()));
    }

    /** The last row shown of a log whose walk was cut short asks for the log without the refresh's commit limit. */
    @Nullable
    @Override
    protected BaseTask createLoadTask(@NotNull GraphSource source, @NotNull HitTester hitTester, int row) {
        final CommitPanel commitPanel = panel.get();
        return commitPanel != null && row == hitTester.getRows().size() - 1 && !source.getResult().getGraph().isComplete()
                ? commitPanel.createLoadAllTask((LogGraphCache) source) : null;
    }
}
