package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * One entry of the stash list: its name ("stash@{0}" is the newest), the stash commit, its
 * message and when it was made.
 */
public final class Graft {
    @NotNull
    private final String name;
    @NotNull
    private final CommitId commitId;
    @NotNull
    private final String message;
    private final long date;

    public Graft(@NotNull String name, @NotNull CommitId commitId, @NotNull String message, long date) {
        this.name = name;
        this.commitId = commitId;
        this.message = message;
        this.date = date;
    }

    @NotNull
    public String getName() {
        return name;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    public CommitId getId() {
        return commitId;
    }

    @NotNull
    public String getMessage() {
        return message;
    }

    /** When the stash was made, in milliseconds since the epoch. */
    public long getDate() {
        return date;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Graft other && name.equals(other.name) && commitId.equals(other.commitId);
    }

    @Override
    public int hashCode() {
        return commitId.hashCode();
    }

    @Override
    public String toString() {
        return name + " " + commitId.getName();
    }
}
