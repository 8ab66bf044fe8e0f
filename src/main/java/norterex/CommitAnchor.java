/*
 * Anchors one commit, labelled with its short name, and compares and hashes anchors by commit id
 * alone.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The {@link Anchor} of one commit.
 */
public final class CommitAnchor extends Anchor {

    private final CommitId commit;

    public CommitAnchor(@NotNull CommitId commit) {
        super(CommitNames.getShortName(commit));
        this.commit = commit;
    }

    @NotNull
    public CommitId getCommit() {
        return this.commit;
    }

    @Override
    public boolean equals(Object o) {
        // Equality does not call the superclass and rests only on the commit id, matching
        // hashCode, so two anchors of the same commit are equal whatever their label.
        return this == o || o instanceof CommitAnchor other && this.commit.equals(other.commit);
    }

    @Override
    public int hashCode() {
        return this.commit.hashCode();
    }
}
