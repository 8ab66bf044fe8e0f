package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A commit shown in an annotation: the id it is known by in the blame and the id of the commit.
 */
public final class AnnotatedCommit implements Revision {
    private final CommitId id;
    private final CommitId commitId;
    private String author = "";
    private Date date = new Date(0);
    private String message = "";
    private RefName ref;
    private boolean current;

    public AnnotatedCommit(@NotNull CommitId id, @NotNull CommitId commitId) {
        this.id = id;
        this.commitId = commitId;
    }

    /** The commit as the tip of a branch; current when HEAD is at that branch. */
    public AnnotatedCommit(@NotNull CommitId commitId, @NotNull RefName ref, boolean current) {
        this(commitId, commitId);
        this.ref = ref;
        this.current = current;
    }

    /** The branch this commit is the tip of; null for a commit shown alone. */
    @org.jetbrains.annotations.Nullable
    public RefName getRef() {
        return ref;
    }

    /** Whether HEAD is at the branch. */
    public boolean isCurrent() {
        return current;
    }

    /** The name commits are compared by. */
    @NotNull
    public String getName() {
        return id.getName();
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    /** Gives the commit its author, date and message, as the log read them. */
    public void setDetails(@NotNull String author, @NotNull Date date, @NotNull String message) {
        this.author = author;
        this.date = date;
        this.message = message;
    }

    /** The commit id: the key revisions are told apart by. */
    @NotNull
    @Override
    public Object getKey() {
        return commitId;
    }

    @NotNull
    @Override
    public String getAuthor() {
        return author;
    }

    @NotNull
    @Override
    public Date getDate() {
        return date;
    }

    @NotNull
    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return getName();
    }
}
