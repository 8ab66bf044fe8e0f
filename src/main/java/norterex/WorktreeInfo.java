package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The refs a git-svn checkout maps to svn branches, as read from its {@link BranchRefStore}.
 */
public final class WorktreeInfo {
    @NotNull private final Set<RefPath> keys;

    WorktreeInfo(@NotNull Set<RefPath> keys) {
        this.keys = keys;
    }
}
