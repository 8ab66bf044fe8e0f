package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The file version a log entry of a file history walk stands for.
 */
public final class CommitPathResolver {
    private CommitPathResolver() {
    }

    /** The entry's commit with the path of its first tracked file there. */
    @NotNull
    public static CommitPath pathOf(@NotNull LogEntry logEntry) {
        return new CommitPath(logEntry.commitId(), logEntry.changes()[0].path());
    }
}
