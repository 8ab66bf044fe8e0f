package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Maps commit records to annotated commits, creating each once so that equal records give the
 * very same commit.
 */
public final class CommitResolver {
    private final Function<CommitRecord, AnnotatedCommit> factory;
    private final Map<CommitRecord, AnnotatedCommit> commits = new HashMap<>();

    public CommitResolver(@NotNull Function<CommitRecord, AnnotatedCommit> factory) {
        this.factory = factory;
    }

    @NotNull
    public AnnotatedCommit resolve(@NotNull CommitRecord record) {
        return commits.computeIfAbsent(record, factory);
    }

    /**
     * For moving one dragged commit onto a target row of the log: the commit it is placed on top
     * of (the target) when target and dragged commit lie on one first-parent line and every
     * commit the move rewrites is rewritable; otherwise null. The second value tells whether the
     * move passes over more than one commit (and so rather wants a confirmation).
     */
    @NotNull
    public static <T> Pair<Commit, Boolean> resolveAndFlag(@NotNull java.util.List dragged, @NotNull Commit target,
                                                           @NotNull DropCallbacks<T> callbacks) {
        if (dragged.size() != 1) {
            return new Pair<>(null, false);
        }
        final Commit commit = (Commit) dragged.get(0);
        // Target below: the dragged commit moves down, the commits between are rewritten too.
        int between = firstParentDistance(commit, target, callbacks);
        if (between > 1) {
            return new Pair<>(target, between > 2);
        }
        // Target above: the dragged commit moves up over the target.
        between = firstParentDistance(target, commit, callbacks);
        if (between > 0 && callbacks.isRewritable(callbacks.asCommit(target))
                && callbacks.isRewritable(callbacks.asCommit(commit))) {
            return new Pair<>(target, between > 1);
        }
        return new Pair<>(null, false);
    }

    /** Same as {@link #resolveAndFlag}. */
    @NotNull
    public static <T> Pair<Commit, Boolean> resolve(@NotNull java.util.List dragged, @NotNull Commit target,
                                                    @NotNull DropCallbacks<T> callbacks) {
        return resolveAndFlag(dragged, target, callbacks);
    }

    /**
     * Steps along first parents from the top to the bottom commit; -1 when it is not reached or a
     * commit passed on the way (the top included) is not rewritable.
     */
    private static <T> int firstParentDistance(@NotNull Commit top, @NotNull Commit bottom, @NotNull DropCallbacks<T> callbacks) {
        Commit current = top;
        int steps = 0;
        while (current != bottom) {
            if (!callbacks.isRewritable(callbacks.asCommit(current)) || current.getParentNodes().isEmpty()) {
                return -1;
            }
            current = (Commit) current.getParentNodes().get(0);
            steps++;
        }
        return steps;
    }
}
