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

    public AnnotatedCommit(@NotNull CommitId id, @NotNull CommitId commitId) {
        this.id = id;
        this.commitId = commitId;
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
