/*
 * Holds the state of the log files view: anchor mode, root path, optional selection range, limit,
 * key set and entries. EMPTY has no mode or range, root RepoPath.ROOT, limit zero and empty
 * collections.
 */
package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

final class LogViewState
{
    public static final LogViewState EMPTY = new LogViewState(null, RepoPath.ROOT, null, 0,
            Collections.emptySet(), Collections.emptyList());

    @Nullable
    final Anchor mode;
    /**
     * root is the only non-final field, so it can be reassigned after construction.
     */
    RepoPath root;
    @Nullable
    final SelectionRange filter;
    final int limit;
    final Set keys;
    final List entries;

    public LogViewState(@Nullable Anchor mode, @NotNull RepoPath root,
                        @Nullable SelectionRange filter, int limit, @NotNull Set keys, @NotNull List entries)
    {
        this.mode = mode;
        this.root = root;
        this.filter = filter;
        this.limit = limit;
        this.keys = keys;
        this.entries = entries;
    }

    /**
     * Keys given as a collection that is a set are stored as given; any other collection is
     * stored as a set of its elements.
     */
    public LogViewState(@Nullable Anchor mode, @NotNull RepoPath root,
                        @Nullable SelectionRange filter, int limit, @NotNull Collection keys, @NotNull List entries)
    {
        // For example, the list [a, a, b] becomes the set {a, b}, which drops the duplicate. A Set
        // argument stays shared with the caller.
        this(mode, root, filter, limit, keys instanceof Set ? (Set) keys : new HashSet(keys), entries);
    }
}
