package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Decides which files of a working tree listing are shown.
 */
interface FileFilter
{
    boolean accepts(@NotNull RepoPath path, @Nullable HeadState head, boolean isDirectory);
}
