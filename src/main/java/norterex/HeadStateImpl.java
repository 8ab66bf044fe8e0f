/*
 * Holds a ref and the commit it points to as an immutable value whose equality, hash and text are
 * all built from both fields. The static create method works without any instance.
 */
package norterex;

import java.util.Collection;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * A {@link HeadState} value.
 */
public final class HeadStateImpl implements HeadState {
    private final CommitId commit;
    private final RefName ref;

    public HeadStateImpl(@NotNull CommitId commit, @NotNull RefName ref) {
        this.commit = commit;
        this.ref = ref;
    }

    /** The set of the given refs, for membership tests. */
    @NotNull
    public static Set<RefName> create(@NotNull Collection<RefName> refs) {
        // Building a new set collapses duplicate refs into one entry, and membership tests then
        // rest on RefName's own equals and hashCode.
        return new HashSet<>(refs);
    }

    @Override
    @NotNull
    public RefName getRef() {
        return ref;
    }

    @Override
    @NotNull
    public CommitId getCommit() {
        return commit;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof HeadStateImpl other && commit.equals(other.commit) && ref.equals(other.ref);
    }

    @Override
    public int hashCode() {
        return Objects.hash(commit, ref);
    }

    @Override
    public String toString() {
        // For example, a ref that prints as main and a commit that prints as abc give main@abc.
        return ref + "@" + commit;
    }
}
