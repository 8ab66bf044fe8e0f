package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The stash jobs the stash list's tasks run.
 */
interface StashActions {
    /** Applies the stash to the repository's working tree; with drop the stash goes afterwards. */
    void applyToStash(@NotNull StashEntry stash, boolean drop, @NotNull RepoRoot repoRoot);
}
