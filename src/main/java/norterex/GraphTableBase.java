package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the graph tables: keeps the layout and the rows it shows in the subclass' order, the
 * coloring the renderer paints with, and the table control the subclass builds.
 */
public abstract class GraphTableBase implements GraphRowModel {
    /** Whether the rows of the head's group are written in bold. */
    static final boolean showHeadInBold = Defaults.getBoolean("log.graph.showHeadInBold", true);

    @NotNull
    private GraphColoring coloring;
    @Nullable
    private GraphLayoutBase layout;
    @NotNull
    private List rows = Collections.emptyList();
    @Nullable
    private HitTester control;
    @Nullable
    private GraphController controller;

    /**
     * showing tells whether the table is shown at once; the settings hold the subclass' stored
     * state.
     */
    protected GraphTableBase(boolean showing, @NotNull PreferenceStore settings, @NotNull GraphColoring coloring) {
        this.coloring = coloring;
    }

    /** The rows to show, from all rows of the layout. */
    protected abstract List orderRows(@NotNull List columnValues);

    /** Builds the table control that shows the model's rows. */
    protected abstract HitTester createGraphTable(GraphRowModel model, Composite parent, RevelationListener changeNavigator,
                                                  HighlightModel highlightModel);

    /** Told the shown rows and the layout after each new layout, before the control reloads. */
    protected abstract void updateSelection(@NotNull List allRows, @Nullable GraphLayoutBase layout);

    /** Builds the control in the parent; the controller, if registered, is disposed with it. */
    @NotNull
    public HitTester createControl(@NotNull Composite parent, @Nullable RevelationListener changeNavigator,
                                   @NotNull HighlightModel highlightModel) {
        control = createGraphTable(this, parent, changeNavigator, highlightModel);
        control.getCanvas().addListener(org.eclipse.swt.SWT.Dispose, e -> {
            if (controller != null)
                controller.dispose();
        });
        return control;
    }

    /** Shows the layout's commits; null shows none. */
    public void setLayout(@Nullable GraphLayoutBase layout) {
        this.layout = layout;
        rows = orderRows(layout != null ? layout.getNodes() : Collections.emptyList());
        updateSelection(rows, layout);
        if (control != null && !control.getCanvas().isDisposed())
            control.reload();
    }

    @Override
    @Nullable
    public GraphLayoutBase getLayout() {
        return layout;
    }

    @Override
    @NotNull
    public List getRows() {
        return rows;
    }

    /** The shown row of the commit; null when it is not shown. */
    @Nullable
    public Commit findCommit(@NotNull CommitId commitId) {
        for (Commit commit : (List<Commit>) rows) {
            if (commitId.equals(commit.getCommitId()))
                return commit;
        }
        return null;
    }

    public void selectCommit(@NotNull Commit commit) {
        selectRow(commit);
    }

    /** Selects the row alone and tells the selection listeners. */
    public void selectRow(@NotNull Commit commit) {
        if (control != null)
            control.setSelection(true, Collections.singletonList(commit));
    }

    /** Paints the table again. */
    public void refresh() {
        if (control != null && !control.getCanvas().isDisposed())
            control.getCanvas().redraw();
    }

    @NotNull
    public GraphColoring getColoring() {
        return coloring;
    }

    public void setColoring(@NotNull GraphColoring coloring) {
        this.coloring = coloring;
        refresh();
    }

    protected void registerController(@NotNull GraphController controller) {
        this.controller = controller;
    }
}
