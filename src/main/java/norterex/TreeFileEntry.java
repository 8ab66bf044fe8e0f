package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file or directory of a working tree listing, with its status against HEAD and the index.
 */
interface TreeFileEntry extends FileEntry
{
    /** The same path as {@link #getPath()}. */
    @NotNull
    default RepoPath getFilePath()
    {
        return getPath();
    }

    /** The HEAD the status was taken against; null on an unborn branch. */
    @Nullable
    HeadState getHead();

    boolean isDirectory();

    /** The key the file is known by in the listing: its path. */
    @NotNull
    default Object getFileKey()
    {
        return getPath();
    }

    /** The rename the file was detected as the target of; null when there is none. */
    @Nullable
    DetectedRename getRename();

    @NotNull
    StatusType getFileState();
}
