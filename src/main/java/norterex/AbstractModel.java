package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Base of a list model: holds the parts it is created with (settings, notifier, loaders, source and
 * listener) and leaves building the models of its items to the subclass.
 */
public abstract class AbstractModel {
    @NotNull
    protected final ModelSettings settings;
    @NotNull
    protected final Notifier notifier;
    protected final LoaderContext loaderContext;
    @NotNull
    protected final ModelSource source;
    @NotNull
    protected final ModelLoader loader;
    @NotNull
    protected final ItemLoaderBase itemLoader;
    @NotNull
    protected final ModelListener listener;

    protected AbstractModel(@NotNull ModelSettings settings, @NotNull Notifier notifier, LoaderContext loaderContext,
                            @NotNull ModelSource source, @NotNull ModelLoader loader, @NotNull ItemLoaderBase itemLoader,
                            @NotNull ModelListener listener) {
        this.settings = settings;
        this.notifier = notifier;
        this.loaderContext = loaderContext;
        this.source = source;
        this.loader = loader;
        this.itemLoader = itemLoader;
        this.listener = listener;
    }

    /** Builds the model of the item with the given key. */
    protected abstract Object createModelFor(ItemKey key);

    /** Builds the object for the referenced item. */
    protected abstract Object createObject(ItemRef ref);
}
