/*
 * Runs one log walk inside a query that supplies a commit ordering, and feeds the result to a
 * handler through a graph emitter whose labels come from the given commits. In all-parents mode
 * the walker fills a collector, which is replayed into the emitter only after the walk ends. In
 * the other modes the emitter receives commits as they are walked. Processed and rename-lookup
 * counts are added to totals kept across calls, and I/O failures surface as GitException.
 */
package norterex;

import java.io.IOException;
import java.util.List;

public class LogWalkRunner {
    private final QueryRunner queryRunner;
    private int processedCount;
    private int addedCount;

    public LogWalkRunner(QueryRunner queryRunner) {
        this.queryRunner = queryRunner;
    }

    public void walkLog(final List commits, final boolean followRenames, final boolean pruneUnchanged, final int renameThreshold, final ParentMode parentMode, final RefCommits ancestry, final LogEntryHandler handler, final ProgressListener progress) {
        this.queryRunner.runQuery(ordering -> {
            try {
                LogGraphEmitter emitter = new LogGraphEmitter(new LogReporter() {
                    @Override
                    public boolean report(LogEntry logEntry) {
                        return handler.handleLogEntry(logEntry);
                    }
                }, commits);
                LogWalker walker;
                if (parentMode == ParentMode.ALL_PARENTS) {
                    AllParentsCollector collector = new AllParentsCollector();
                    walker = new LogWalker(parentMode, collector, followRenames, pruneUnchanged, renameThreshold);
                    // The collector serves as both commit factory and consumer, so every merge
                    // decision waits for the full walk.
                    walker.walkCommits(ancestry, ordering, commits, collector, progress);
                    collector.replay(emitter);
                    LogWalkRunner.this.processedCount += walker.getProcessedCount();
                    LogWalkRunner.this.addedCount += walker.getRenameCount();
                } else {
                    walker = new LogWalker(parentMode, emitter, followRenames, pruneUnchanged, renameThreshold);
                    walker.walkCommits(ancestry, ordering, commits, emitter, progress);
                    LogWalkRunner.this.processedCount += walker.getProcessedCount();
                    LogWalkRunner.this.addedCount += walker.getRenameCount();
                }

            } catch (IOException e) {
                throw new GitException(e);
            }
        });
    }
}
