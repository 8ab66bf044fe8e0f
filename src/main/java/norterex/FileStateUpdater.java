package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Keeps one ref overview per scanned repo in the store and shows it; each rebuild is given the
 * overview stored before.
 */
final class FileStateUpdater extends OverviewUpdater {

    private final Holder tracker;
    private final OverviewOwner owner;
    private final OverviewCache cache;
    private final OverviewStore store;

    public static FileStateUpdater create(@NotNull OverviewOwner owner, @Nullable ParentComponent parent, @NotNull OverviewModel model, @NotNull OverviewCache cache, @NotNull OverviewStore store, @NotNull ViewTree tree) {
        return new FileStateUpdater(model, owner, parent, cache, store, tree);
    }

    private FileStateUpdater(@NotNull OverviewModel model, @NotNull OverviewOwner owner, @Nullable ParentComponent parent, @NotNull OverviewCache cache, @NotNull OverviewStore store, @NotNull ViewTree tree) {
        super(model, owner, parent, DefaultScheduler.get(), tree);

        // One holder is created per updater and shared by every builder it creates.
        this.tracker = new Holder();
        this.owner = owner;
        this.cache = cache;
        this.store = store;
    }

    /**
     * Accepts every state, including null.
     */
    public boolean acceptsState(@Nullable RefOverview overview) {
        return true;
    }

    /**
     * A null change clears the overview without touching the store.
     */
    public void updateFile(@Nullable ScannedRepo change) {

        if (change == null) {
            setOverview(null);
            return;
        }

        CachedState cachedState = CachedState.findState(change);
        if (cachedState == null) {
            // Without cached state, the stored entry is overwritten with null and the overview is
            // cleared.
            this.store.put(change, null);
            this.setOverview(null);
        } else {

            RefOverviewBuilder builder = new RefOverviewBuilder(change, this.cache, this.owner.getSettings(), this.tracker);
            RefOverview previous = this.store.get(change);
            // The previously stored overview for this change is passed into the build.
            RefOverview overview = builder.buildOverview(cachedState.getRefs(), Collections.emptySet(), change.getRefNames(), cachedState.getHead(), cachedState.getRemotes(), previous, false);

            this.setOverview(overview);
            // Stored after it is shown, so the next update of this change receives it as the
            // previous overview.
            this.store.put(change, overview);
        }

    }

    @Override
    public boolean accepts(@Nullable Object object) {
        // A non-null object that is not a RefOverview throws ClassCastException here.
        return this.acceptsState((RefOverview) object);
    }
}
