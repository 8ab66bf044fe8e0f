package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Gives the index entries found at a repository path (a directory being walked).
 */
interface IndexAccess {
    @NotNull
    PathLookup getIndex(@NotNull RepoPath path);
}
