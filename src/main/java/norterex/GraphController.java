package norterex;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Controller of a commit graph. The log window's controller owns the commit table and the graph
 * model it shows, builds the Graph pane, selects commits in the table and refreshes the graph
 * through the commit refresher it is connected to. A log graph table's controller keeps the
 * table's expanded state in the settings under its key.
 */
public final class GraphController {

    /**
     * Selects commits in the commit table; also told about revelations of other views.
     */
    public final class Navigator implements RevelationListener {
        /**
         * SET replaces the table's selection, EXTEND adds to it and PRESERVE keeps a selection
         * the table already has.
         */
        public void select(@NotNull CommitSelectionRequest request) {
            lastRequest = request;
            final LogNode node = new LogNode(request.commit(), null);
            final Set<LogNode> selection = new LinkedHashSet<>();
            switch (request.mode()) {
                case SET -> selection.add(node);
                case EXTEND -> {
                    selection.addAll(commitTable.getSelectedNodes());
                    selection.add(node);
                }
                case PRESERVE -> {
                    selection.addAll(commitTable.getSelectedNodes());
                    if (selection.isEmpty()) {
                        selection.add(node);
                    }
                }
            }
            commitTable.setSelectedNodes(selection);
        }

        /** The ref the commit was last asked to be selected by (a branch of the Branches pane), or null; taken once. */
        @Nullable
        public RefName getRequestedRef(@NotNull Commit commit) {
            final CommitSelectionRequest request = lastRequest;
            lastRequest = null;
            return request != null && java.util.Objects.equals(request.commit().getCommitId(), commit.getCommitId()) ? request.refName() : null;
        }

        /** Whether the commit is selected in the commit table. */
        public boolean isSelected(@NotNull Commit commit) {
            for (LogNode node : commitTable.getSelectedNodes()) {
                if (node.getCommit() == commit) {
                    return true;
                }
            }
            return false;
        }

        @Override
        public void onRevelation(@NotNull Revelation revelation) {
            // A revelation names commits by id only, and the commit table holds no rows to look
            // them up in, so the latest revelation is only remembered until it ends.
            pendingRevelation = revelation;
        }

        @Override
        public void onRevelationUpdate(@NotNull Revelation revelation, boolean active, @Nullable RevelationPayload payload) {
            if (!active && revelation == pendingRevelation) {
                pendingRevelation = null;
            }
        }
    }

    @Nullable
    private final GraphModel graphModel;
    @Nullable
    private final CommitTable commitTable;
    private final Navigator navigator = new Navigator();
    @Nullable
    private CommitSelectionRequest lastRequest;
    @Nullable
    private CommitRefresher commitRefresher;
    @Nullable
    private Revelation pendingRevelation;
    private Set<LogNode> savedSelection = Collections.emptySet();
    @Nullable
    private Composite control;

    @Nullable
    private HitTester table;
    /** Builds the content of the Graph pane in its control. */
    @Nullable
    private java.util.function.Consumer<Composite> paneContent;

    @Nullable
    private final PreferenceStore settings;
    @Nullable
    private final String settingsKey;

    /**
     * The log window's controller. The commit table works with the command filter's cancel
     * state never set, as its reads run on the UI thread.
     */
    public GraphController(@NotNull TreeModelStore treeModelStore, boolean standalone, @NotNull ServiceLocator context,
                           @NotNull EventBus providerEvents, @NotNull EventBus eventBus, @NotNull TreeModelStore repositories,
                           @NotNull GitEngine gitEngine, @NotNull CommandFilter commandFilter, @NotNull TreeModelStore models,
                           @NotNull TableModelHolder tableModelHolder, @NotNull ColumnConfig columnConfig,
                           @NotNull RefreshRequest defaultRequest, @NotNull DebugLogController debugLogController,
                           @NotNull ImageCache imageCache, @NotNull TaskQueue taskQueue, @NotNull UiContext uiContext) {
        graphModel = new GraphModel();
        commitTable = new CommitTable(CommitFilter.NONE);
        commitTable.setModel(graphModel);
        settings = null;
        settingsKey = null;
    }

    /**
     * A log graph table's controller; its state is stored in the settings under the key.
     */
    public GraphController(@NotNull GitRepository repository, @NotNull String settingsKey, @NotNull PreferenceStore settings) {
        graphModel = null;
        commitTable = null;
        this.settings = settings;
        this.settingsKey = settingsKey;
    }

    /** Sets what builds the Graph pane's content (the graph table) in its control. */
    public void setPaneContent(@NotNull java.util.function.Consumer<Composite> paneContent) {
        this.paneContent = paneContent;
    }

    @NotNull
    public CommitTable getCommitTable() {
        return commitTable;
    }

    @NotNull
    public GraphModel getGraphModel() {
        return graphModel;
    }

    @NotNull
    public Navigator getNavigator() {
        return navigator;
    }

    /**
     * Hands the controller the commit refresher that reloads the graph; the branches controller
     * and action handler work on the same graph model.
     */
    public void connect(@NotNull BranchesController branchesController, @NotNull ActionHandler actionHandler,
                        @NotNull CommitRefresher commitRefresher) {
        this.commitRefresher = commitRefresher;
    }

    @NotNull
    public Pane createPane(@NotNull PaneRegistry registry) {
        return new Pane("graph", "Graph", registry) {
            @Override
            @NotNull
            protected Control createControl(@NotNull Composite parent) {
                control = new Composite(parent, paneContent != null ? SWT.NONE : SWT.V_SCROLL | SWT.H_SCROLL);
                if (paneContent != null) {
                    paneContent.accept(control);
                }
                commitTable.initialize();
                return control;
            }

            @Override
            protected void clear() {
                GraphController.this.clear();
            }
        };
    }

    /**
     * Reloads the graph; the request's scopes and the selection are applied by the commit
     * refresher and restoreSelection.
     */
    public void refresh(@NotNull RefreshMode mode, @Nullable SelectionState selection, @NotNull RefreshRequest request,
                        @NotNull ProgressScope scope) {
        graphModel.invalidate();
        if (commitRefresher != null) {
            commitRefresher.refresh();
        }
        // the table's listeners work on the window's widgets
        ApplicationThread.asyncExec(commitTable::refresh, control);
    }

    /**
     * Drops the shown graph, keeping the table's selection for restoreSelection.
     */
    public void clear() {
        if (!commitTable.getSelectedNodes().isEmpty()) {
            savedSelection = commitTable.getSelectedNodes();
        }
        graphModel.reset();
        commitTable.setSelectedNodes(Collections.emptySet());
    }

    /** Scrolls the graph back to its first row. */
    public void resetScroll() {
        if (control != null && !control.isDisposed() && control.getVerticalBar() != null) {
            control.getVerticalBar().setSelection(0);
        }
    }

    /** Selects again what clear dropped, once the table has no selection of its own. */
    public void restoreSelection() {
        if (commitTable.getSelectedNodes().isEmpty() && !savedSelection.isEmpty()) {
            commitTable.setSelectedNodes(savedSelection);
        }
    }

    public void dispose() {
        if (control != null && !control.isDisposed()) {
            control.dispose();
        }
        control = null;
        pendingRevelation = null;
    }

    /**
     * The paint layers of a log graph table's rows, in painting order: the graph renderer alone,
     * which paints lanes, ref labels and text.
     */
    @NotNull
    public List<GraphRenderer> createLayers(@NotNull GraphRenderer renderer) {
        return List.of(renderer);
    }

    /** Connects a log graph table's control and model; initialize then loads the rows. */
    public void attach(@NotNull HitTester table, @NotNull GraphTableModel tableModel) {
        this.table = table;
    }

    /** Loads the attached table's rows from its model. */
    public void initialize() {
        if (table != null) {
            table.reload();
        }
    }

    /** Stores whether the log graph table shows its rows expanded. */
    public void setExpanded(boolean expanded) {
        settings.putBoolean(settingsKey + ".expanded", expanded);
    }
}
