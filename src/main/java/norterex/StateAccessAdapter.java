/*
 * Reads and writes the ref kept on a commit's cached state, which is looked up through
 * ModelOwner.findCachedState.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class StateAccessAdapter implements StateAccessor {

    final ModelOwner owner;

    StateAccessAdapter(ModelOwner owner) {
        this.owner = owner;
    }

    @Override
    public @Nullable RefInfo getEntry(@NotNull Commit2 commit) {
        CachedState cachedState = ModelOwner.findCachedState(owner, commit);
        // Returns null when the commit has no cached state.
        return cachedState != null ? cachedState.getRef() : null;
    }

    @Override
    public void putEntry(@NotNull Commit2 commit, @Nullable RefInfo ref) {
        CachedState cachedState = ModelOwner.findCachedState(owner, commit);
        // With no cached state the write is dropped silently; a null ref is stored as given.
        if (cachedState == null) return;
        cachedState.setRef(ref);
    }
}
