package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A scanned entry of a tree node that is a nested repository: its paths, the repository whose
 * scan found it, the scan depth, and its submodule status and change (null when not known).
 */
public class RepoEntry {
    private final RepoPath fullPath;
    private final RepoPath path;
    private final ScanNode owner;
    private final int depth;
    @Nullable
    private final StatusType status;
    @Nullable
    private final ChangeType change;

    public RepoEntry(@NotNull RepoPath fullPath, @NotNull RepoPath path, @NotNull ScanNode owner, int depth, @Nullable StatusType status, @Nullable ChangeType change) {
        this.fullPath = fullPath;
        this.path = path;
        this.owner = owner;
        this.depth = depth;
        this.status = status;
        this.change = change;
    }

    @NotNull
    public String getName() {
        return fullPath.getName();
    }

    /** The path in the whole tree. */
    @NotNull
    public RepoPath getFullPath() {
        return fullPath;
    }

    /** The path inside the owning repository. */
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public ScanNode getOwner() {
        return owner;
    }

    public int getDepth() {
        return depth;
    }

    @Nullable
    public StatusType getStatus() {
        return status;
    }

    @Nullable
    public ChangeType getChange() {
        return change;
    }

    /**
     * What decides whether the entry shows in the tree: its index change (null when the nested
     * repository is not in the owner's index).
     */
    @Nullable
    public ChangeType getVisibility() {
        return change;
    }
}
