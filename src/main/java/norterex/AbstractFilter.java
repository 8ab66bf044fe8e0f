package norterex;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the log's text filters: the typed text is compiled into a pattern, which the subclass
 * turns into the commit marker of the filtered graph over its enabled columns. Listeners hear when
 * the filter changed and the graph has to be built again.
 */
public abstract class AbstractFilter {
    @NotNull
    private final ColumnSet columns;
    private final List<Runnable> listeners = new CopyOnWriteArrayList<>();
    @Nullable
    private String text;

    protected AbstractFilter(@NotNull ColumnSet columns) {
        this.columns = columns;
        defineColumns(columns);
    }

    /** Adds the columns the filter can search, with their start state. */
    protected abstract void defineColumns(ColumnSet columns);

    /** Adds the menu items of the columns. */
    protected abstract void createColumns(ColumnBuilder builder, ColumnSet columns);

    /** Takes a new text and pattern (both null when the filter is cleared). */
    protected abstract void setPattern(@Nullable String filterText, @Nullable FileMatcher pattern, @NotNull ColumnSet columns);

    /** The graph builder of a filtered log. */
    public abstract GraphBuilder createBuilder(GraphContext context, CommitWalk walk, GraphOptions options);

    /** The marker the log graph is filtered with, null when the filter is empty. */
    @Nullable
    public abstract CommitMarker getMatcher();

    /** Sets the typed text; an empty text clears the filter. */
    public void setText(@Nullable String text) {
        this.text = text == null || text.isEmpty() ? null : text;
        updatePattern();
    }

    @Nullable
    public String getText() {
        return text;
    }

    @NotNull
    public ColumnSet getColumns() {
        return columns;
    }

    /** The check items of the options menu. */
    @NotNull
    public List<Column> createColumnItems() {
        final ColumnBuilder builder = new ColumnBuilder(this);
        createColumns(builder, columns);
        return builder.getColumns();
    }

    public void addListener(@NotNull Runnable listener) {
        listeners.add(listener);
    }

    /** Compiles the text again (e.g. after a column was switched) and tells the listeners. */
    void updatePattern() {
        setPattern(text, text != null ? MatcherFactory.DEFAULT.createPattern(text) : null, columns);
        invalidate();
    }

    /** Tells the listeners that the filtered graph has to be built again. */
    protected void invalidate() {
        for (Runnable listener : listeners) {
            listener.run();
        }
    }
}
