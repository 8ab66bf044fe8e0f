package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Base of the loaders that hand out the items of a window's list view, as the subclass fetches them.
 */
public abstract class ItemListLoaderBase {
    @NotNull
    protected final ListView source;
    @NotNull
    protected final ServiceLocator context;

    protected ItemListLoaderBase(@NotNull ListView source, @NotNull ServiceLocator context) {
        this.source = source;
        this.context = context;
    }

    /** The items of the list, fetched on each call. */
    protected abstract List getItems();
}
