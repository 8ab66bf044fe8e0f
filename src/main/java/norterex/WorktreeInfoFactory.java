package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Builds the {@link WorktreeInfo} of a root; null when the ref store maps no ref, i.e. the
 * repository is no git-svn checkout.
 */
public final class WorktreeInfoFactory {
    private WorktreeInfoFactory() {
    }

    @Nullable
    public static WorktreeInfo of(@NotNull BranchRefStore store) {
        Set<RefPath> keys = store.getKeys(true);
        return keys.isEmpty() ? null : new WorktreeInfo(keys);
    }
}
