package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A block of lines of a file at a commit, with inclusive start and end (end = start - 1 for an
 * empty block) and the line in focus.
 */
public record OriginRange(@NotNull RepoPath path, @NotNull CommitId commitId, int start, int end, int line) {
    public int size() {
        return end - start + 1;
    }

    @NotNull
    public CommitPath getRevision() {
        return new CommitPath(commitId, path);
    }

    public int getStart() {
        return start;
    }

    public int getEnd() {
        return end;
    }

    /**
     * The line in focus.
     */
    public int getPivot() {
        return line;
    }

    @Override
    public String toString() {
        return path + "@" + commitId.getShortName() + ":" + start + ".." + end + "(" + line + ")";
    }
}
