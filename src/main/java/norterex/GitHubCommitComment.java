package norterex;

import java.time.Instant;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment on a commit as a whole, read from a GitHub repository's commit comments.
 */
final class GitHubCommitComment implements GitHubReviewComment {
    private final @NotNull GitHubRepoRef repoRef;
    private final long commentId;
    private final @NotNull CommitId commitId;
    private final @NotNull String author;
    private final @NotNull String text;
    private final @NotNull Date date;

    GitHubCommitComment(@NotNull GitHubRepoRef repoRef, long commentId, @NotNull CommitId commitId, @NotNull String author,
                        @NotNull String text, @NotNull Date date) {
        this.repoRef = repoRef;
        this.commentId = commentId;
        this.commitId = commitId;
        this.author = author;
        this.text = text;
        this.date = date;
    }

    /** The time of a server's ISO-8601 date ("2024-05-01T10:00:00Z"), the epoch when none was given. */
    @NotNull
    static Date parseDate(@Nullable Object value) {
        return value == null ? new Date(0) : Date.from(Instant.parse(String.valueOf(value)));
    }

    @Override
    public @NotNull GitHubRepoRef getRepoRef() {
        return repoRef;
    }

    @Override
    public @NotNull HostingRepository getRoot() {
        return repoRef;
    }

    @Override
    public long getCommentId() {
        return commentId;
    }

    @Override
    public @NotNull CommitId getCommitId() {
        return commitId;
    }

    @Override
    public @NotNull String getAuthor() {
        return author;
    }

    @Override
    public @NotNull String getText() {
        return text;
    }

    @Override
    public @NotNull Date getDate() {
        return date;
    }
}
