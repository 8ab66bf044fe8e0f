package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the commit viewer the log window shows for a target.
 */
@FunctionalInterface
public interface ViewerFactory {
    @NotNull
    CommitViewer create(@NotNull ViewerTarget target);
}
