/*
 * A BranchName backed only by a commit id: its name is the full hash, its display name the short
 * form from CommitNames.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A revision given by its commit id, so it needs no ref lookup.
 */
public final class ResolvedRevision implements BranchName {

    private final CommitId commitId;

    public ResolvedRevision(@NotNull CommitId commitId) {
        this.commitId = commitId;
    }

    @NotNull
    public CommitId getCommitId() {
        return this.commitId;
    }

    @NotNull
    @Override
    public String getName() {
        return this.commitId.getHash();
    }

    @NotNull
    @Override
    public String getDisplayName() {
        return CommitNames.getShortName(this.commitId);
    }

    @Override
    public boolean equals(Object o) {
        // Equality follows the commit id alone; any other BranchName type is never equal, even
        // with the same name.
        return this == o || o instanceof ResolvedRevision other && this.commitId.equals(other.commitId);
    }

    @Override
    public int hashCode() {
        return this.commitId.hashCode();
    }

    @Override
    public String toString() {
        return getName();
    }
}
