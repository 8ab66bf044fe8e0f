package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The immutable value of one node of a repository tree: its path in the tree and in its
 * repository, the repository that owns it, the pending action, the flags aggregated from below,
 * its dirty state and the scan depth it was built with. Changing a flag means a new value.
 */
public final class RepoValue {
    private final RepoPath fullPath;
    private final RepoPath path;
    private final RepoPath parentPath;
    private final RepoPath repoPath;
    private final ScanNode owner;
    private final PathAction action;
    private final FlagState flagA;
    private final FlagState flagB;
    private final boolean dirty;
    private final int depth;

    public RepoValue(@NotNull RepoPath fullPath, @NotNull RepoPath path, @NotNull RepoPath parentPath, @NotNull RepoPath repoPath, @NotNull ScanNode owner, @NotNull PathAction action, @NotNull FlagState flagA, @NotNull FlagState flagB, boolean dirty, int depth) {
        this.fullPath = fullPath;
        this.path = path;
        this.parentPath = parentPath;
        this.repoPath = repoPath;
        this.owner = owner;
        this.action = action;
        this.flagA = flagA;
        this.flagB = flagB;
        this.dirty = dirty;
        this.depth = depth;
    }

    /** The node's path in the whole tree. */
    @NotNull
    public RepoPath getFullPath() {
        return fullPath;
    }

    /** The node's path inside its owning repository; the root for the repository's own node. */
    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public RepoPath getParentPath() {
        return parentPath;
    }

    @NotNull
    public RepoPath getRepoPath() {
        return repoPath;
    }

    @NotNull
    public String getName() {
        return fullPath.getName();
    }

    @NotNull
    public ScanNode getOwner() {
        return owner;
    }

    /** The last scan result of the owning repository. */
    @NotNull
    public ScannedRepo getRepo() {
        return owner.getRepo();
    }

    /** Whether this is the node of the owning repository itself. */
    public boolean isRepository() {
        return path.isRoot();
    }

    @NotNull
    public PathAction getAction() {
        return action;
    }

    /** The visibility flag. */
    @NotNull
    public FlagState getFlagA() {
        return flagA;
    }

    /** The conflicts flag. */
    @NotNull
    public FlagState getFlagB() {
        return flagB;
    }

    public boolean isDirty() {
        return dirty;
    }

    public int getDepth() {
        return depth;
    }

    /** For diagnostics. */
    @NotNull
    public String getDescription() {
        return fullPath + " (" + path + " in " + owner + ", " + action + ", " + flagA + "/" + flagB + (dirty ? ", dirty" : "") + ", depth " + depth + ")";
    }
}
