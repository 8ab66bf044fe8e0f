package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Consumer;
import java.util.function.Function;
import java.util.function.Supplier;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.CTabFolder;
import org.eclipse.swt.custom.CTabItem;
import org.eclipse.swt.dnd.DND;
import org.eclipse.swt.dnd.DragSource;
import org.eclipse.swt.dnd.DragSourceAdapter;
import org.eclipse.swt.dnd.DragSourceEvent;
import org.eclipse.swt.dnd.DropTarget;
import org.eclipse.swt.dnd.DropTargetAdapter;
import org.eclipse.swt.dnd.DropTargetEvent;
import org.eclipse.swt.dnd.TextTransfer;
import org.eclipse.swt.dnd.Transfer;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Text;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The content of the log window's Graph pane: the text filter above the graph table of the
 * shown repository, with the drag-and-drop of branches and commits onto other rows. The table
 * shows the layout of the repository's log graph cache; a change of the filter text builds the
 * log again, filtered.
 */
final class LogGraphPane implements ViewContext, GraphContext {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.log.graph");

    @NotNull
    private final Supplier<RepoRoot> rootSupplier;
    @NotNull
    private final Supplier<LogGraphCache> cacheSupplier;
    @NotNull
    private final DropService dropService;
    @NotNull
    private final GitCommandFactory commandFactory;
    @NotNull
    private final PreferenceStore preferences;
    @NotNull
    private final UiContext uiContext;
    @NotNull
    private final Consumer<Set> selectionListener;
    private final TopoFilter filter = new TopoFilter(new ColumnSet(), false);
    @Nullable
    private LogGraphTable table;
    @Nullable
    private GraphTableControl control;
    @Nullable
    private LogDragDropHandler dragDropHandler;
    @Nullable
    private Text filterText;
    /** The control the pane was built in: the Graph tab's control. */
    @Nullable
    private Composite paneControl;
    /** The items of the drag going on, between drag start and drop. */
    private List dragged = Collections.emptyList();
    /** The pull requests of the shown repository's hosting, whose heads are shown as refs; none when null. */
    @Nullable
    PullRequestsProvider pullRequests;
    /** The labels of the stored pull requests (reviews) on a commit of the shown repository; none when null. */
    @Nullable
    Function<CommitId, List<RefEntry>> reviews;

    /**
     * @param graphModel        takes the filter's marker; its listeners build the shown repository's log again
     * @param selectionListener told the selected rows (commits)
     */
    LogGraphPane(@NotNull Supplier<RepoRoot> rootSupplier, @NotNull Supplier<LogGraphCache> cacheSupplier,
                 @NotNull GraphModel graphModel, @NotNull DropService dropService,
                 @NotNull GitCommandFactory commandFactory, @NotNull PreferenceStore preferences,
                 @NotNull UiContext uiContext, @NotNull Consumer<Set> selectionListener) {
        this.rootSupplier = rootSupplier;
        this.cacheSupplier = cacheSupplier;
        this.dropService = dropService;
        this.commandFactory = commandFactory;
        this.preferences = preferences;
        this.uiContext = uiContext;
        this.selectionListener = selectionListener;
        filter.addListener(() -> graphModel.setMarker(filter.getMatcher()));
    }

    /** Builds the filter field and the graph table in the pane's control. */
    void create(@NotNull Composite parent) {
        paneControl = parent;
        parent.setLayout(new GridLayout(1, false));
        final Text text = new Text(parent, SWT.SEARCH | SWT.ICON_CANCEL | SWT.ICON_SEARCH);
        text.setMessage("Filter (author, committer, message, branches and tags, id)");
        text.setLayoutData(new GridData(SWT.FILL, SWT.CENTER, true, false));
        text.addListener(SWT.DefaultSelection, event -> {
            if (event.detail == SWT.ICON_SEARCH) {
                // The search icon opens the columns the filter searches (e.g. the files' changed content).
                Popups.show(menu -> filter.createColumnItems().forEach(menu::add), text.toDisplay(0, text.getSize().y), text.getShell());
            } else {
                filter.setText(text.getText());
            }
        });
        text.addListener(SWT.Modify, event -> {
            if (text.getText().isEmpty()) {
                filter.setText(null);
            }
        });
        filterText = text;

        final BranchColorScheme scheme = new BranchColorScheme(key -> ThemeColors.getColor(key, parent.getDisplay()));
        final GraphColoring colors = new GraphColoring() {
            @Override
            public org.eclipse.swt.graphics.Color colorFor(GraphLabel label) {
                return scheme.colorFor(label);
            }

            @Override
            public org.eclipse.swt.graphics.Color getBorderColor() {
                return scheme.getBorderColor();
            }
        };
        final LogGraphTable graphTable = new LogGraphTable(true, null, (repository, commitId) -> refsOf(commitId),
                ref -> false, colors, colors, preferences, LOG::debug);
        final HitTester hitTester = graphTable.createControl(parent, null, new HighlightModel());
        final Canvas canvas = hitTester.getCanvas();
        canvas.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
        control = (GraphTableControl) hitTester;
        table = graphTable;
        canvas.addListener(SWT.Selection, event -> {
            selectionListener.accept(control.getSelectedRows());
        });

        final DragContext dragContext = new DragContext(wait -> rootSupplier.get(), dropService::isBusy);
        final RepositoryProvider provider = root -> {
            final LogGraphCache cache = cacheSupplier.get();
            return cache != null && cache.getRepository().getPath().equals(root.getPath()) ? cache : null;
        };
        dragDropHandler = new LogDragDropHandler(dragContext, provider, dropService, commandFactory,
                new Modifiers(parent.getDisplay()), new TagInfo() {
                }, new DragHelper(), this, new RepositoryRef(null, "log"), canvas);
        installDragAndDrop(canvas);
    }

    /** Lays out the cache's graph and shows it; null shows no rows. */
    void show(@Nullable LogGraphCache cache) {
        if (table != null && control != null && !control.getCanvas().isDisposed()) {
            final CommitGraphLayout graph = cache != null ? cache.getGraph() : null;
            if (graph != null) {
                graph.layout(GraphOptions.defaults(), NodeOrdering.defaults(), false, StatsCollector.DEFAULT);
            }
            table.setLayout(graph);
        }
    }

    @Override
    public boolean isDisposed() {
        return control != null && control.getCanvas().isDisposed();
    }

    /** Whether the table is shown (its tab is selected). */
    @Override
    public boolean isActive() {
        return control != null && !control.getCanvas().isDisposed() && control.getCanvas().isVisible();
    }

    @NotNull
    @Override
    public HitTester getHitTester() {
        return Assertions.notNull(control);
    }

    @NotNull
    @Override
    public Collection getSelectedCommits() {
        return control != null ? control.getSelectedRows() : Collections.emptySet();
    }

    /** The selected rows' commits as the log's refs, the focused row's as the selected one. */
    @NotNull
    @Override
    public ItemSelection getSelected() {
        final RepoRoot root = rootSupplier.get();
        if (control == null || root == null) {
            return CommitRefs.EMPTY;
        }
        return CommitRefs.create(new ArrayList<Commit>(control.getSelectedRows()), (Commit) control.getFocusedRow(), root);
    }

    /** Shows the busy cursor over the table while loading. */
    @Override
    public void setLoading(boolean loading) {
        if (control != null && !control.getCanvas().isDisposed()) {
            final Canvas canvas = control.getCanvas();
            canvas.setCursor(loading ? canvas.getDisplay().getSystemCursor(SWT.CURSOR_APPSTARTING) : null);
        }
    }

    @Override
    public void addDisposeListener(@NotNull Runnable listener) {
        getHitTester().getCanvas().addListener(SWT.Dispose, event -> listener.run());
    }

    @Nullable
    @Override
    public Graph getCurrentGraph() {
        return table != null ? table.getLayout() : null;
    }

    /**
     * Shows the graph (it is laid out already) and selects the update's commits, else those of the
     * entry, else, for the same repository, those selected before.
     */
    @Override
    public boolean update(@Nullable Graph graph, @Nullable CacheEntry entry, boolean recreated, @Nullable GraphUpdate update) {
        if (table == null || control == null || control.getCanvas().isDisposed()) {
            return false;
        }
        final Set<?> selected = update != null && !update.getSelectedCommits().isEmpty() ? update.getSelectedCommits()
                : entry != null ? entry.getSelected() : recreated ? Collections.emptySet() : control.getLayout().getSelected();
        table.setLayout((GraphLayoutBase) graph);
        if (pullRequests != null) {
            final Canvas canvas = control.getCanvas();
            pullRequests.show(cacheSupplier.get(), () -> {
                if (!canvas.isDisposed()) {
                    canvas.redraw();
                }
            });
        }
        final List rows = new ArrayList();
        for (Object id : selected) {
            // a commit by its id, the working tree's row by its change scope
            for (Commit row : (List<Commit>) table.getRows()) {
                if (id.equals(row.getObjectId())) {
                    rows.add(row);
                }
            }
        }
        if (!rows.isEmpty()) {
            control.setSelection(true, rows);
        }
        return true;
    }

    /** Shows the title on the Graph tab. */
    void setTitle(@NotNull String title) {
        if (paneControl != null && !paneControl.isDisposed() && paneControl.getParent() instanceof CTabFolder folder) {
            for (CTabItem item : folder.getItems()) {
                if (item.getControl() == paneControl) {
                    item.setText(title);
                }
            }
        }
    }

    @Nullable
    GraphTableControl getControl() {
        return control;
    }

    @Nullable
    LogGraphTable getTable() {
        return table;
    }

    @Nullable
    LogDragDropHandler getDragDropHandler() {
        return dragDropHandler;
    }

    @NotNull
    TopoFilter getFilter() {
        return filter;
    }

    /** The refs shown on the commit's row, and those of the pull requests it heads. */
    @NotNull
    List<RefEntry> refsOf(@NotNull CommitId commitId) {
        final Commit commit = table != null ? table.findCommit(commitId) : null;
        final List<RefEntry> refs = commit != null ? (List<RefEntry>) commit.getRefs() : Collections.emptyList();
        if (pullRequests == null && reviews == null) {
            return refs;
        }
        final List<RefEntry> shown = new ArrayList<>(refs);
        if (reviews != null) {
            shown.addAll(reviews.apply(commitId));
        }
        if (pullRequests != null) {
            shown.addAll(pullRequests.refsOf(commitId));
        }
        return shown;
    }

    /**
     * What a drag from the row takes: pressed on a ref label, that ref when it may be dragged (and
     * HEAD, on the branch HEAD is on); else the selected commits.
     */
    @NotNull
    List draggedItems(@NotNull Commit row, @Nullable Object label, @NotNull Set selectedRows) {
        final List candidates = new ArrayList();
        final RefName refName = label instanceof RefLabel refLabel ? refLabel.getRefName() : null;
        for (Object ref : row.getRefs()) {
            if (((RefEntry) ref).getRefName().equals(refName)) {
                candidates.add((SelectionItem) () -> ref);
            }
        }
        final RepoRoot root = rootSupplier.get();
        if (root != null && refName != null && refName.equals(root.getHeadRef())) {
            candidates.add((SelectionItem) () -> "HEAD");
        }
        final List result = new ArrayList();
        if (dragDropHandler != null) {
            for (Object item : dragDropHandler.filterDraggableObjects(candidates)) {
                result.add(((SelectionItem) item).getValue());
            }
        }
        if (result.isEmpty()) {
            result.addAll(selectedRows.contains(row) ? selectedRows : Collections.singleton(row));
        }
        return result;
    }

    /** What a drop onto the target also names: the ref whose label is under the pointer (none beside the labels: the commit). */
    @NotNull
    static List metaSelection(@NotNull Commit target, @Nullable Object label) {
        final List refs = new ArrayList();
        for (Object ref : target.getRefs()) {
            if (label instanceof RefLabel refLabel && ((RefEntry) ref).getRefName().equals(refLabel.getRefName())) {
                refs.add(ref);
            }
        }
        return refs;
    }

    private void installDragAndDrop(@NotNull Canvas canvas) {
        final Transfer[] transfers = {TextTransfer.getInstance()};
        final DragSource source = new DragSource(canvas, DND.DROP_MOVE | DND.DROP_COPY);
        source.setTransfer(transfers);
        source.addDragListener(new DragSourceAdapter() {
            @Override
            public void dragStart(DragSourceEvent event) {
                final Pair hit = control.hitTest(event.x, event.y);
                if (hit == null) {
                    event.doit = false;
                    return;
                }
                dragged = draggedItems((Commit) hit.getFirst(), hit.getSecond(), new LinkedHashSet(control.getSelectedRows()));
            }

            @Override
            public void dragSetData(DragSourceEvent event) {
                event.data = String.valueOf(dragged);
            }

            @Override
            public void dragFinished(DragSourceEvent event) {
                dragged = Collections.emptyList();
            }
        });
        final DropTarget target = new DropTarget(canvas, DND.DROP_MOVE | DND.DROP_COPY);
        target.setTransfer(transfers);
        target.addDropListener(new DropTargetAdapter() {
            @Override
            public void dragOver(DropTargetEvent event) {
                final Pair hit = hitAt(event.x, event.y);
                event.detail = hit != null && dragDropHandler.canDrop(dragged, metaSelection((Commit) hit.getFirst(), hit.getSecond()), (Commit) hit.getFirst(), false)
                        ? DND.DROP_MOVE : DND.DROP_NONE;
            }

            @Override
            public void drop(DropTargetEvent event) {
                final Pair hit = hitAt(event.x, event.y);
                if (hit != null) {
                    dragDropHandler.drop(dragged, metaSelection((Commit) hit.getFirst(), hit.getSecond()), (Commit) hit.getFirst(), false);
                }
            }
        });
    }

    /** The row and the label (or null) at the point of the display. */
    @Nullable
    private Pair hitAt(int displayX, int displayY) {
        final Point point = control.getCanvas().toControl(displayX, displayY);
        return control.hitTest(point.x, point.y);
    }

    @NotNull
    @Override
    public ViewShare getShare() {
        return new ViewShare() {
        };
    }

    @NotNull
    @Override
    public ViewResources getResources() {
        return new ViewResources() {
        };
    }

    @NotNull
    @Override
    public UiContext getUiContext() {
        return uiContext;
    }

    @NotNull
    @Override
    public Display getDisplay() {
        return Display.getDefault();
    }

    @Nullable
    @Override
    public Object get(@NotNull Class<?> type) {
        return null;
    }
}
