package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Collects the column items of a log filter's options menu; a toggled item makes the filter
 * search again with its text.
 */
public final class ColumnBuilder {
    @NotNull
    private final AbstractFilter filter;
    private final List<Column> columns = new ArrayList<>();

    public ColumnBuilder(@NotNull AbstractFilter filter) {
        this.filter = filter;
    }

    public void addColumn(@NotNull Column column) {
        columns.add(column);
    }

    @NotNull
    public List<Column> getColumns() {
        return columns;
    }

    void columnsChanged() {
        filter.updatePattern();
    }

    /** A null text never matches. */
    public static boolean matchesText(@Nullable String text, @NotNull FileMatcher matcher) {
        return text != null && matcher.matches(text);
    }
}
