package norterex;

import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * The two sides of a compare in the Investigate view: the lines of the commit side and of the
 * origin side (null for a side that does not exist), the status with the hunks between them
 * (null when not computed), and the two commits.
 */
public record CompareContent(@Nullable List<String> lines, @Nullable List<String> originalLines, @Nullable OriginStatus status,
                             @Nullable BlameCommit commit, @Nullable BlameCommit originCommit) {
    @Nullable
    public List<String> getLines() {
        return lines;
    }

    @Nullable
    public List<String> getOriginalLines() {
        return originalLines;
    }

    @Nullable
    public OriginStatus getStatus() {
        return status;
    }

    @Nullable
    public BlameCommit getCommit() {
        return commit;
    }

    @Nullable
    public BlameCommit getOriginCommit() {
        return originCommit;
    }

    /** The commit of the left side (the lines). */
    @Nullable
    public BlameCommit getLeft() {
        return commit;
    }

    /** The commit of the right side (the original lines). */
    @Nullable
    public BlameCommit getRight() {
        return originCommit;
    }
}
