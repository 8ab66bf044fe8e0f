/*
 * Passes selection results on to a result handler, together with the owner's single selected
 * repository and a value from the owner's resolver.
 */
package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class SelectionHandler2 extends SelectionHandlerBase {

    final ResultHandler handler;
    final ModelOwner owner;

    SelectionHandler2(ModelOwner owner, boolean enabled, boolean multiple, ItemSelectionModel selectionModel, ToolRegistry toolRegistry, ContextProvider contextProvider, ItemFilter filter, ResultHandler resultHandler) {
        super(enabled, multiple, selectionModel, toolRegistry, contextProvider, filter);
        this.owner = owner;
        this.handler = resultHandler;
    }

    @Override
    protected void onResult(@Nullable List commitObjects, @NotNull SelectionResult result) {
        // The single item is read only when commitObjects is non-null; a null list or a missing
        // single repository drops the result without calling the handler.
        ScannedRepo repo = commitObjects != null ? owner.busyState.getSingleItem() : null;
        if (commitObjects == null || repo == null) return;
        // resolve is called for each result, so the handler gets a fresh value each time.
        handler.handle(commitObjects, result, repo, owner.resolver.resolve());
    }
}
