package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the commit nodes a log graph walk keeps, in walk order.
 */
public interface CommitSink {
    void consume(@NotNull Commit node);
}
