package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Builds one ItemModelOptions per item, all sharing the same view data and the owner's UI context
 * at creation time.
 */
final class ChangeListModelFactory extends AbstractModel implements ChangeListModel {

    @NotNull
    private final ViewData viewData;
    final ModelOwner owner;

    /**
     * Create the model factory.
     *
     * @param owner         the owning model
     * @param settings      model settings
     * @param notifier      model notifier
     * @param loaderContext loader context
     * @param source        model source
     * @param viewData      view data passed to the created models
     * @param loader        model loader
     * @param itemLoader    model item loader
     * @param listener      model listener
     */
    ChangeListModelFactory(
            ModelOwner owner,
            @NotNull ModelSettings settings,
            @NotNull Notifier notifier,
            LoaderContext loaderContext,
            @NotNull ModelSource source,
            @NotNull ViewData viewData,
            @NotNull ModelLoader loader,
            @NotNull ItemLoaderBase itemLoader,
            @NotNull ModelListener listener
    ) {
        super(settings, notifier, loaderContext, source, loader, itemLoader, listener);
        this.owner = owner;
        this.viewData = viewData;
    }

    protected ItemModelOptions createModel(ItemRef ref) {
        return new ItemModelOptions(viewData, false, owner.getUiContext());
    }

    @Override
    protected ItemModelOptions createModelFor(ItemKey key) {
        // Only special items get a holder with the flag set; other keys, and every ref, get it
        // cleared.
        boolean b = key instanceof SpecialItem;
        return new ItemModelOptions(viewData, b, owner.getUiContext());
    }

    @Override
    protected Object createObject(ItemRef ref) {
        // Objects for refs are the same holders createModel builds, so changing createModel
        // changes both.
        return createModel(ref);
    }
}
