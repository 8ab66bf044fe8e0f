package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A file (optionally at one commit) and an inclusive line range whose origin matching is logged.
 */
final class TraceRange {
    final String path;
    @Nullable final CommitId commitId;
    final int startLine;
    final int endLine;

    TraceRange(String path, @Nullable CommitId commitId, int startLine, int endLine) {
        this.path = path;
        this.commitId = commitId;
        this.startLine = startLine;
        this.endLine = endLine;
    }
}
