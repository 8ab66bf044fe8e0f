package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Makes the menu action that runs a tool on the current selection.
 */
interface ToolActionFactory {

    /** Null when the tool cannot run on the current selection. */
    @Nullable
    LoggingInit createToolAction(@NotNull Tool tool);
}
