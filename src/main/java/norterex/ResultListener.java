package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link BlameProgress} that receives each phase step as a {@link BlameResult} ({@link #onResult})
 * and each status text through {@link #onStatus}.
 */
public interface ResultListener extends BlameProgress {
    void onResult(@NotNull BlameResult result, @NotNull BlamePhase phase, int step, int steps,
                  @NotNull Map<CommitId, LogEntry> logEntries);

    void onStatus(@NotNull String status);

    @Override
    default void status(@NotNull String status) {
        onStatus(status);
    }

    @Override
    default void phase(@NotNull BlameTable table, @NotNull BlamePhase phase, int step, int steps,
                       @NotNull Map<CommitId, LogEntry> logEntries) {
        onResult(new BlameResult(table, logEntries), phase, step, steps, logEntries);
    }
}
