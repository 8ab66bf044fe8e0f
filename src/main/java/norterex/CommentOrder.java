package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;

/**
 * The order of comments. A pull request thread's key gives its ID, priority and time; threads sort
 * by priority, then time. {@link #ORDER} sorts review comments oldest first, then by ID.
 */
public final class CommentOrder {
    static final Comparator<VersionComment> ORDER = Comparator
            .comparingLong((VersionComment c) -> c.getComment().getEntry().getContent().getTime())
            .thenComparing(c -> c.getComment().getId().getValue());

    private final @NotNull String id;
    private final int priority;
    private final @NotNull Timestamp timestamp;

    public CommentOrder(@NotNull String id, int priority, long timestamp) {
        this.id = id;
        this.priority = priority;
        this.timestamp = new Timestamp(timestamp);
    }

    public @NotNull String getId() {
        return id;
    }

    public int getPriority() {
        return priority;
    }

    public @NotNull Timestamp getTimestamp() {
        return timestamp;
    }

    /**
     * A time in milliseconds since the epoch.
     */
    public static final class Timestamp {
        private final long value;

        Timestamp(long value) {
            this.value = value;
        }

        public long getValue() {
            return value;
        }
    }
}
