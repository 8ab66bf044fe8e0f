package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the progress of a blame generation: status texts, and the blame table after each phase
 * step (step of steps) with the log entries of the file's history by commit.
 */
public interface BlameProgress {
    void status(@NotNull String status);

    void phase(@NotNull BlameTable table, @NotNull BlamePhase phase, int step, int steps,
               @NotNull Map<CommitId, LogEntry> logEntries) throws UpdateException;
}
