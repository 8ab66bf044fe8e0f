/*
 * Supplies repository context by forwarding each query to the owner's fields and context. Every
 * call reads the owner again, so results follow its current state. Only createWatcher builds a new
 * object per call, and addRepository is the one method that triggers work beyond a lookup.
 */
package norterex;

import java.util.Collections;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RepositoryContextProvider implements ContextSupplier {

    final ModelOwner owner;

    RepositoryContextProvider(ModelOwner owner) {
        this.owner = owner;
    }

    @Override
    public @NotNull TreeModel getCurrentRepository() {
        return owner.context.getTreeModel();
    }

    @Override
    public @NotNull UiContext getSettings() {
        return owner.uiHolder.getUiContext();
    }

    @Override
    public @NotNull BranchView getHistory() {
        return owner.branchView;
    }

    @Override
    public @NotNull ViewContext getOptions() {
        return owner.contextProvider;
    }

    @Override
    public @Nullable RepoEntry findFor(CacheKey key) {
        return owner.cache.get(key);
    }

    @Override
    public @NotNull Options getStatus() {
        return owner.holder;
    }

    @Override
    public @NotNull CommandContext getWorkingState(boolean b) {
        // The flag is passed through unchanged, together with the UI context taken from the
        // owner's ui holder.
        return owner.context.createCommandContext(b, owner.uiHolder.getUiContext());
    }

    @Override
    public @NotNull PathConsumer createWatcher() {
        // A new PathSelector is built on each call from the owner's sink and source.
        return new PathSelector(owner.sink, owner.source);
    }

    @Override
    public @NotNull ChangeListModelFactory getBranchModel() {
        return owner.changeListFactory;
    }

    @Override
    public void addRepository(@NotNull Repository2 repository) {
        // A repository no longer in the registry is logged and skipped, so a stale reference never
        // starts a refresh.
        if (!owner.context.getRepositoryRegistry().getRepositories().contains(repository)) {
            ModelOwner.LOG.d("Repository does not exist any more - ignoring it " + repository);
            return;
        }
        // Refreshes just this one repository, with both boolean options false.
        owner.refreshRepositories(Collections.singleton(repository), false, false);
    }
}
