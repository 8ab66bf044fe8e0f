package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The check item of a graph table's menu that shows or hides one column; the choice is stored in
 * the settings under the column's key.
 */
final class ColumnHandler extends LoggingInit {
    @NotNull
    private final GraphColumnBase column;
    @NotNull
    private final PreferenceStore settings;
    @NotNull
    private final String key;
    @NotNull
    private final ColumnConfig2 config;

    ColumnHandler(@NotNull String label, @NotNull GraphColumnBase column, @NotNull PreferenceStore settings, @NotNull String key,
                  @NotNull ColumnConfig2 config) {
        super(label);
        this.column = column;
        this.settings = settings;
        this.key = key;
        this.config = config;
        setCheckable(true);
    }

    /** Shows the column's visibility. */
    @Override
    public void refresh() {
        super.refresh();
        setChecked(column.isVisible());
    }

    @Override
    protected void toggle() {
        super.toggle();
        column.setVisible(isChecked());
        settings.putBoolean(key, isChecked());
        config.refresh();
    }
}
