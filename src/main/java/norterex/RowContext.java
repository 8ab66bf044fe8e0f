package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The rows a context menu acts on: those selected where the menu was opened.
 */
@FunctionalInterface
public interface RowContext {
    @Nullable
    List<LogRow> getSelectedRows();
}
