package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The log's source of the working-tree status that the Files view lists when the index is
 * selected with no commit to compare against.
 */
public interface FileTreeModel
{
    /**
     * The last scanned status of the working tree, or null when none has been scanned yet.
     */
    @Nullable
    WorkingTreeStatus getWorkingTreeStatus();
}
