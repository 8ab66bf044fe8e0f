package norterex;

import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Passes the progress of a {@link BlameGenerator} in a {@link BlameSession} on to its
 * {@link SessionMonitor}; once the session is closed the generation is cancelled.
 */
final class BlameReporter implements BlameProgress {
    private final BlameGenerator generator;
    private final SessionMonitor monitor;
    private final WorkingTreeStore store;
    private final BlameSession session;

    BlameReporter(@NotNull BlameGenerator generator, @NotNull SessionMonitor monitor, @NotNull WorkingTreeStore store,
                  @NotNull BlameSession session) {
        this.generator = generator;
        this.monitor = monitor;
        this.store = store;
        this.session = session;
    }

    @Override
    public void status(@NotNull String status) {
        monitor.status(status);
    }

    @Override
    public void phase(@NotNull BlameTable table, @NotNull BlamePhase phase, int step, int steps,
                      @NotNull Map<CommitId, LogEntry> logEntries) throws UpdateException {
        if (session.isClosed()) {
            throw new UpdateException();
        }
        monitor.phase(table, phase, step, steps, logEntries);
    }

    @Override
    public String toString() {
        return "BlameReporter " + generator.commitId + " " + store;
    }
}
