/*
 * Names the source a file's content is read from. The three constants carry no commit id, while of
 * and ofCommit build instances that hold a commit id and show its short name. Equality and hashing
 * rest on that commit id alone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where file content is read from: the index, the empty tree, or the tree of a commit given by
 * its id or by a branch name (HEAD).
 */
public final class TreeRef {

    public static final TreeRef INDEX = new TreeRef(null, null, "Index");
    public static final TreeRef EMPTY = new TreeRef(null, null, "Empty");
    /**
     * HEAD is the only constant with a branch; it refers to the commit through RefName.HEAD rather
     * than through an id.
     */
    public static final TreeRef HEAD = new TreeRef(null, RefName.HEAD, "HEAD");

    @Nullable
    private final CommitId commitId;
    @Nullable
    private final BranchName branch;
    private final String displayName;

    private TreeRef(@Nullable CommitId commitId, @Nullable BranchName branch, @NotNull String displayName) {
        this.commitId = commitId;
        this.branch = branch;
        this.displayName = displayName;
    }

    @NotNull
    public static TreeRef of(@NotNull CommitId commitId) {
        return new TreeRef(commitId, null, CommitNames.getShortName(commitId));
    }

    @NotNull
    public static TreeRef ofCommit(@NotNull CommitId commitId) {
        return of(commitId);
    }

    @Nullable
    public CommitId getCommitId() {
        return this.commitId;
    }

    @Nullable
    public BranchName getBranch() {
        return this.branch;
    }

    @NotNull
    public String getDisplayName() {
        return this.displayName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o)
            return true;
        // Only refs holding a commit id compare equal by that id, whatever their display names.
        // INDEX, EMPTY and HEAD have a null id, so each equals only itself.
        return o instanceof TreeRef other && this.commitId != null && this.commitId.equals(other.commitId);
    }

    @Override
    public int hashCode() {
        // This agrees with equals: refs with a commit id hash by the id, and the id-less constants
        // hash by identity.
        return this.commitId != null ? this.commitId.hashCode() : System.identityHashCode(this);
    }

    @Override
    public String toString() {
        return this.displayName;
    }
}
