package norterex;

/**
 * Where a pull request thread is shown: as a thread of its own, and/or at its source branch.
 */
public final class CommentFlags {
    private final boolean asThread;
    private final boolean onBranch;

    public CommentFlags(boolean asThread, boolean onBranch) {
        this.asThread = asThread;
        this.onBranch = onBranch;
    }

    public boolean showsAsThread() {
        return asThread;
    }

    public boolean showsOnBranch() {
        return onBranch;
    }
}
