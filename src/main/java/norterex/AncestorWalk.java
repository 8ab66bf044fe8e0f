package norterex;

import java.util.ArrayDeque;
import java.util.Collection;
import java.util.Deque;
import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Walks the commit net from a start commit down to an end commit and collects the commits in
 * between: those the start reaches that the end does not (like {@code git rev-list end..start}).
 * Without an end, everything the start reaches is collected.
 */
public final class AncestorWalk {

    @NotNull
    private final CommitMapper commits;
    @Nullable
    private CommitId start;
    @Nullable
    private CommitId end;

    public AncestorWalk(@NotNull CommitMapper commits) {
        this.commits = commits;
    }

    public void setStart(@Nullable CommitId start) {
        this.start = start;
    }

    public void setEnd(@Nullable CommitId end) {
        this.end = end;
    }

    /**
     * Adds the commits between start and end to result, start first.
     *
     * @param stopAt          commits the walk does not go past (they are not collected), if any
     * @param cancel          stops the walk early when cancelled, if given
     * @param firstParentOnly whether only first parents are followed
     */
    public void collect(@NotNull Collection<CommitId> result, @Nullable Set<CommitId> stopAt, @Nullable CommitFilter cancel,
                        boolean firstParentOnly) {
        if (start == null) {
            return;
        }
        final Set<CommitId> excluded = end != null ? reachable(end, firstParentOnly) : new HashSet<>();
        if (stopAt != null) {
            excluded.addAll(stopAt);
        }
        final Set<CommitId> seen = new HashSet<>();
        final Deque<CommitId> todo = new ArrayDeque<>();
        todo.add(start);
        while (!todo.isEmpty()) {
            if (cancel != null && cancel.isCancelled()) {
                return;
            }
            final CommitId id = todo.removeFirst();
            if (excluded.contains(id) || !seen.add(id)) {
                continue;
            }
            result.add(id);
            addParents(id, todo, firstParentOnly);
        }
    }

    @NotNull
    private Set<CommitId> reachable(@NotNull CommitId from, boolean firstParentOnly) {
        final Set<CommitId> seen = new HashSet<>();
        final Deque<CommitId> todo = new ArrayDeque<>();
        todo.add(from);
        while (!todo.isEmpty()) {
            final CommitId id = todo.removeFirst();
            if (seen.add(id)) {
                addParents(id, todo, firstParentOnly);
            }
        }
        return seen;
    }

    private void addParents(@NotNull CommitId id, @NotNull Deque<CommitId> todo, boolean firstParentOnly) {
        final CommitKey node = commits.findNode(id);
        // Commits outside the net have no known parents.
        if (node == null) {
            return;
        }
        commits.forEachParent(node, parent -> {
            todo.addLast(parent);
            return !firstParentOnly;
        });
    }
}
