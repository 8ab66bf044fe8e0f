package norterex;

import java.util.Comparator;
import java.util.PriorityQueue;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Commits waiting in a file history walk, handed out in the commit ordering, so children come
 * before their parents.
 */
final class CommitQueue {
    private final PriorityQueue<LogCommit> queue;

    CommitQueue(@NotNull CommitOrdering ordering) {
        this.queue = new PriorityQueue<>(Comparator.comparingLong(ordering::indexOf));
    }

    void add(@NotNull LogCommit commit) {
        this.queue.add(commit);
    }

    /**
     * Returns null when the queue is empty.
     */
    @Nullable
    LogCommit poll() {
        return this.queue.poll();
    }
}
