package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Function;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Table;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The annotate table of one revision of a file: a row per line with the commit it is given to.
 * Keeps the revision shown (in its header too), the selected lines, and the lines of the
 * highlighted revision.
 */
public final class AnnotationTable extends LineTableView {
    /** No line selected. */
    public static final TableSelection NO_SELECTION = new TableSelection() {
    };

    /** Told when the selected lines change. */
    @FunctionalInterface
    public interface SelectionListener {
        void selectionChanged(int start, int end, int offset);
    }

    /** Handles a line the user opened (double-click or Enter). */
    @FunctionalInterface
    public interface Handler {
        void lineOpened(@NotNull AnnotatedLine line);
    }

    private final AnnotationHeaderFactory header;
    private final List<SelectionListener> selectionListeners = new CopyOnWriteArrayList<>();
    @Nullable
    private Revision revision;
    @Nullable
    private Handler handler;
    @Nullable
    private Object highlightedKey;
    @Nullable
    private Function<AnnotatedLine, Color> background;

    @NotNull
    public static AnnotationTable create(@NotNull Composite parent, @NotNull AnnotationFormatter formatter, @NotNull TextViewerRegistry viewerRegistry,
                                         @NotNull AnnotationHeaderFactory header, @NotNull AnnotationMenuFactory menuFactory,
                                         @NotNull UiUpdater uiUpdater, boolean grouped) {
        ContentFactory contentFactory = viewerRegistry.createContentFactory(parent.getDisplay());
        LineHistoryPresenter presenter = new LineHistoryPresenter(contentFactory, parent.getDisplay());
        return new AnnotationTable(parent, presenter, formatter, contentFactory, viewerRegistry.getSelectionManager(), menuFactory, uiUpdater, header, grouped);
    }

    private AnnotationTable(@NotNull Composite parent, @NotNull LineHistoryPresenter presenter, @NotNull AnnotationFormatter formatter,
                            @NotNull ContentFactory contentFactory, @NotNull SelectionManager selectionManager,
                            @NotNull AnnotationMenuFactory menuFactory, @NotNull UiUpdater uiUpdater, @NotNull AnnotationHeaderFactory header, boolean grouped) {
        super(parent, presenter, formatter, contentFactory, true, grouped, selectionManager, menuFactory, uiUpdater);
        this.header = header;
        Table table = getTextViewer().getControl();
        table.addListener(SWT.Selection, event -> fireSelectionChanged());
        table.addListener(SWT.DefaultSelection, event -> {
            AnnotatedLine line = getSelectedLine();
            if (line != null && handler != null) {
                handler.lineOpened(line);
            }
        });
        getTextViewer().setBackground(line -> {
            Color color = background != null ? background.apply(line) : null;
            if (highlightedKey != null && line.getRevision() != null && highlightedKey.equals(line.getRevision().getKey())) {
                return table.getDisplay().getSystemColor(SWT.COLOR_INFO_BACKGROUND);
            }
            return color;
        });
    }

    @Override
    public void setActive(boolean active) {
        if (!active) {
            setHighlightedRevision(null);
        }
    }

    @Override
    protected void onClose() {
        selectionListeners.clear();
    }

    public void setHandler(@Nullable Handler handler) {
        this.handler = handler;
    }

    /** Gives rows a background by their line (the presenter colors them by age). */
    public void setLineBackground(@Nullable Function<AnnotatedLine, Color> background) {
        this.background = background;
        refresh();
    }

    /** Highlights the lines given to the revision with this key; null for none. */
    public void setHighlightedRevision(@Nullable Object key) {
        highlightedKey = key;
        refresh();
    }

    @Nullable
    public Revision getRevision() {
        return revision;
    }

    public void setRevision(@Nullable Revision revision) {
        this.revision = revision;
        header.setRevision(revision);
    }

    public void addSelectionListener(@NotNull SelectionListener listener) {
        selectionListeners.add(listener);
    }

    @NotNull
    public TableSelection getSelection() {
        int[] indices = getTextViewer().getControl().getSelectionIndices();
        if (indices.length == 0) {
            return NO_SELECTION;
        }
        return new LineSelection(indices[0], indices[indices.length - 1]);
    }

    public void setSelection(@NotNull TableSelection selection) {
        Table table = getTextViewer().getControl();
        if (selection instanceof LineSelection lines && lines.getEndLine() < table.getItemCount()) {
            table.setSelection(lines.getStartLine(), lines.getEndLine());
            // Scrolled once the table is laid out, as it is not yet right after the view opens.
            getUiUpdater().schedule(() -> {
                if (!table.isDisposed()) {
                    table.showSelection();
                }
            });
        } else {
            table.deselectAll();
        }
        fireSelectionChanged();
    }

    /** Selects the zero-based line and scrolls it into view; a line the revision does not have selects nothing. */
    public void goToLine(int line) {
        setSelection(line >= 0 ? new LineSelection(line, line) : NO_SELECTION);
    }

    public void refresh() {
        getTextViewer().refresh();
    }

    private void fireSelectionChanged() {
        TableSelection selection = getSelection();
        int start = selection instanceof LineSelection lines ? lines.getStartLine() : -1;
        int end = selection instanceof LineSelection lines ? lines.getEndLine() : -1;
        for (SelectionListener listener : selectionListeners) {
            listener.selectionChanged(start, end, 0);
        }
    }
}
