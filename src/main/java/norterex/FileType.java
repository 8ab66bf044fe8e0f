package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.jetbrains.annotations.Nullable;

/**
 * Kind of an entry in a tree or on disk, and the repository kinds SVN and SVN_MIRROR (git-svn
 * clones) that the log mode uses.
 */
public enum FileType {
    FILE, DIRECTORY, SYMLINK, SUBMODULE, SVN, SVN_MIRROR;

    /** Same as {@link #DIRECTORY}. */
    public static final FileType DIR = DIRECTORY;

    /** Returns the type of a Git file mode, or null for a missing entry or an unknown mode. */
    @Nullable
    public static FileType fromMode(@Nullable FileMode mode) {
        if (mode == null)
            return null;
        if (mode == FileMode.REGULAR_FILE || mode == FileMode.EXECUTABLE_FILE)
            return FILE;
        if (mode == FileMode.SYMLINK)
            return SYMLINK;
        if (mode == FileMode.GITLINK)
            return SUBMODULE;
        if (mode == FileMode.TREE)
            return DIRECTORY;
        return null;
    }
}
