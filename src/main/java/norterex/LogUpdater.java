package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Fetches the working-tree state for a log that is being built, so a working-tree row can be put
 * above its anchor commit (see DeferredAction and WorkingTreeInserter).
 */
public interface LogUpdater {
    /**
     * For repositories without a status model: reports no working-tree state, so no working-tree
     * row is added. A cancelled build fails with UpdateException.
     */
    LogUpdater DEFAULT = (source, cancelToken) -> {
        UpdateException.checkCancelled(cancelToken);
        return LogUpdate.EMPTY;
    };

    /**
     * Paired with WorkingTreePrepender.NONE when no update is wanted; it behaves as DEFAULT.
     */
    LogUpdater NONE = DEFAULT;

    @NotNull
    LogUpdate updateForNewLog(@NotNull LogRef source, @NotNull CommitFilter cancelToken) throws UpdateException;
}
