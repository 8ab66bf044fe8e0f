package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * What the commit resolver needs to know about the rows of a log a commit is dragged in.
 *
 * @param <T> the row type
 */
public interface DropCallbacks<T> {

    /** Whether the row's commit may be rewritten (moved or reordered). */
    boolean isRewritable(T entry);

    /** Why the row's commit may not be rewritten, or null. */
    @Nullable
    String getKindLabel(T entry);

    T asCommit(Object item);

    /** The rows of the log, children first. */
    List getItems();

    @Nullable
    String getCommitMessage(T item);
}
