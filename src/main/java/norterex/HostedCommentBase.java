package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on a commit as a GitHub repository ({@link GitHubCommitComment}, {@link GitHubCommentEntry})
 * or a GitLab project ({@link GitLabNote}) lists it: its repository, id, commit, author, text and date.
 */
abstract class HostedCommentBase<R extends HostingRepository> implements Comment {
    private final @NotNull R repository;
    private final long commentId;
    private final @NotNull CommitId commitId;
    private final @NotNull String author;
    private final @NotNull String text;
    private final @NotNull Date date;

    HostedCommentBase(@NotNull R repository, long commentId, @NotNull CommitId commitId, @NotNull String author, @NotNull String text,
                      @NotNull Date date) {
        this.repository = repository;
        this.commentId = commentId;
        this.commitId = commitId;
        this.author = author;
        this.text = text;
        this.date = date;
    }

    @Override
    public @NotNull R getRoot() {
        return repository;
    }

    public long getCommentId() {
        return commentId;
    }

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
