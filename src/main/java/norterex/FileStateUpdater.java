/*
 * Turns a scanned repository into the branch overview shown in a tree. updateFile looks up the
 * repository's cached state and builds an overview from it with RefOverviewBuilder. It passes in
 * the previous overview from the store, then shows the new one and stores it. A null repository
 * clears the view; a repository without cached state also clears it and stores null. acceptsState
 * accepts everything, so matches only checks the cast.
 */
package norterex;

import java.util.Collections;
import java.util.HashSet;

import org.eclipse.swt.widgets.Tree;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class FileStateUpdater extends BranchBrowserBase {

    private final Holder tracker;
    private final BranchOverviewOptions owner;
    private final RefSources cache;
    private final OverviewStore store;

    public static FileStateUpdater create(@NotNull BranchOverviewOptions owner, @Nullable ConfigSource parent, @NotNull RefOverviewOptions model, @NotNull RefSources cache, @NotNull OverviewStore store, @NotNull Tree tree) {
        return new FileStateUpdater(model, owner, parent, cache, store, tree);
    }

    private FileStateUpdater(@NotNull RefOverviewOptions model, @NotNull BranchOverviewOptions owner, @Nullable ConfigSource parent, @NotNull RefSources cache, @NotNull OverviewStore store, @NotNull Tree tree) {
        super(model, owner, parent, Hooks.getDefault(), tree);

        this.tracker = new Holder();
        this.owner = owner;
        this.cache = cache;
        this.store = store;
    }

    public boolean acceptsState(@Nullable BranchOverview overview) {
        return true;
    }

    public void updateFile(@Nullable ScannedRepo change) {

        if (change == null) {
            setOverview(null);
            return;
        }

        CachedState cachedState = CachedState.findState(change);
        if (cachedState == null) {
            // Overwrites the entry stored for this repository with null, matching the empty view.
            this.store.put(change, null);
            this.setOverview(null);
        } else {

            RefOverviewBuilder builder = new RefOverviewBuilder(change, this.cache, this.owner.getNotifications(), this.tracker);
            BranchOverview previous = this.store.get(change);
            // The stash set is read fresh on every update through a new StashStore. No extra ref
            // names are passed, and the last flag is false.
            BranchOverview overview = builder.buildOverview(cachedState.getSnapshotInfo(), Collections.emptySet(), change.getOptions(), cachedState.getEntries(), new HashSet<>(new StashStore(this.owner.getClientFactory()).getStashes(change)), previous, false);

            this.setOverview(overview);
            this.store.put(change, overview);
        }

    }

    @Override
    public boolean matches(@Nullable Object object) {
        // A non-null object that is not a BranchOverview throws ClassCastException here.
        return this.acceptsState((BranchOverview) object);
    }
}
