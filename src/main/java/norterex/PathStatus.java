/*
 * Holds, immutably, a scanned directory's path, the path it had before and the action the scan
 * assigned to it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Status of a directory found by the scan.
 */
public final class PathStatus {
    private final RepoPath path;
    private final RepoPath oldPath;
    private final PathAction action;

    public PathStatus(@NotNull RepoPath path, @NotNull RepoPath oldPath, @NotNull PathAction action) {
        this.path = path;
        this.oldPath = oldPath;
        this.action = action;
    }

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public RepoPath getOldPath() {
        return oldPath;
    }

    @NotNull
    public PathAction getAction() {
        return action;
    }

    @Override
    public String toString() {
        // Reads as the action's lower-case name, a space and the path, e.g. "untracked " followed
        // by the path.
        return action.getName() + " " + path;
    }
}
