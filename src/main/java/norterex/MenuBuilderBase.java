package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the builders of a log window's row menus: fills a menu with the actions for the rows
 * its row context has selected.
 */
public abstract class MenuBuilderBase {
    private final RowContext rowContext;

    protected MenuBuilderBase(boolean isEventTarget, boolean hasToolSelection, @Nullable LogRow baseRow, @Nullable ToolRegistry toolRegistry, @Nullable GraphModel graphModel,
            @NotNull RowContext rowContext) {
        this.rowContext = rowContext;
    }

    protected abstract void populateMenu(@Nullable List<LogRow> selectedRows, @NotNull MenuModel menu);

    public void fill(@NotNull MenuModel menu) {
        populateMenu(rowContext.getSelectedRows(), menu);
    }
}
