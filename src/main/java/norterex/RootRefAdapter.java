/*
 * Exposes a RefDatabase through the RefResolver interface by forwarding ref resolution and
 * current-branch lookup to it unchanged; RepoRoot hands one to RemoteTracking.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

class RootRefAdapter implements RefResolver {

    final RefDatabase refStore;

    RootRefAdapter(RefDatabase refStore) {
        this.refStore = refStore;
    }

    @Override
    public CommitId resolve(@NotNull RefName ref) {
        return this.refStore.resolve(ref);
    }

    @Override
    @Nullable
    public RefName getCurrentBranch() {
        return this.refStore.getCurrentBranch();
    }
}
