/*
 * A checkable menu item bound to one column id. It starts checked if the column set has that
 * column enabled, and each toggle stores the new state in the set and makes the builder search
 * again.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The check item of the filter's options menu that switches searching one column on or off.
 */
public final class Column extends LoggingInit {
    @NotNull
    private final String id;
    @NotNull
    private final ColumnSet columns;
    @NotNull
    private final ColumnBuilder builder;

    public Column(@NotNull String label, @NotNull String id, @NotNull ColumnSet columns, @NotNull ColumnBuilder builder) {
        super(label);
        this.id = id;
        this.columns = columns;
        this.builder = builder;
        setCheckable(true);
        setChecked(columns.isColumnEnabled(id));
    }

    @NotNull
    public String getId() {
        return id;
    }

    @Override
    protected void toggle() {
        // Runs first, so isChecked() already holds the new state when it is stored.
        super.toggle();
        columns.setColumnEnabled(id, isChecked());
        builder.columnsChanged();
    }
}
