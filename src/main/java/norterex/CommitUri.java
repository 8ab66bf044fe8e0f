package norterex;

import java.util.Objects;

import org.jetbrains.annotations.NotNull;

public class CommitUri implements CommitLink {
    private final CommitId commit;

    public static CommitLink of(@NotNull CommitId commit) {
        return new CommitUri(commit);
    }

    private CommitUri(@NotNull CommitId commit) {
        this.commit = commit;
    }

    @Override
    public String getShortName() {
        return CommitNames.shorten(this.commit);
    }

    @Override
    public String getUri() {
        return "commit://" + this.commit.getId();
    }

    @Override
    public final String toString() {
        return this.getUri();
    }

    @Override
    public final int hashCode() {
        return this.commit.hashCode();
    }

    /**
     * Equality and hash depend only on the wrapped commit and require the exact same class, so two
     * links for one commit are equal.
     */
    @Override
    public final boolean equals(Object obj) {
        if (obj != null && obj.getClass() == this.getClass()) {
            CommitUri other = (CommitUri) obj;
            return Objects.equals(this.commit, other.commit);
        } else {
            return false;
        }
    }
}
