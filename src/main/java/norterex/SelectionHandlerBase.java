package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Base of the handlers that act on the commits selected in a repository window: holds whether it
 * is enabled and takes several commits, the window's selection, tools, context and item filter,
 * and leaves the handling of a lookup's result to the subclass.
 */
public abstract class SelectionHandlerBase {
    protected final boolean enabled;
    protected final boolean multiple;
    @NotNull
    protected final ItemSelectionModel selectionModel;
    @NotNull
    protected final ToolRegistry toolRegistry;
    @NotNull
    protected final ContextProvider contextProvider;
    @NotNull
    protected final ItemFilter filter;

    protected SelectionHandlerBase(boolean enabled, boolean multiple, @NotNull ItemSelectionModel selectionModel, @NotNull ToolRegistry toolRegistry,
                                   @NotNull ContextProvider contextProvider, @NotNull ItemFilter filter) {
        this.enabled = enabled;
        this.multiple = multiple;
        this.selectionModel = selectionModel;
        this.toolRegistry = toolRegistry;
        this.contextProvider = contextProvider;
        this.filter = filter;
    }

    /** Called with the commits found (null when none could be looked up) and the lookup's result. */
    protected abstract void onResult(@Nullable List commitObjects, @NotNull SelectionResult result);
}
