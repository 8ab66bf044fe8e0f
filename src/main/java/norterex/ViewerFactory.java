package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates the commit viewer the log window shows for a target.
 */
@FunctionalInterface
public interface ViewerFactory extends ToolActionFactory {
    @NotNull
    CommitViewer create(@NotNull ViewerTarget target);

    /** Tools run from the Files view's menu, not from a commit viewer. */
    @Nullable
    @Override
    default LoggingInit createToolAction(@NotNull Tool tool) {
        return null;
    }
}
