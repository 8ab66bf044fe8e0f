package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A task that opens an editor of a window: prepares the work off the UI thread and returns the UI
 * step that shows the editor (or an error), null when there is nothing to show.
 */
public interface EditorTask {
    @Nullable
    UiResult run(@NotNull Object view, @NotNull SchemaContext request, @NotNull ServiceProvider eventSources, @NotNull UiContext services);
}
