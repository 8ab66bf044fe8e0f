package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub comment on a line of a commit's file. A located comment knows its line in the commit's
 * file; an unlocated one (outdated, or given only by its place in the diff) carries the old-side
 * line, to be placed by parsing the commit's diff.
 */
class GitHubCommentEntry implements RepoComment {
    private final @NotNull GitHubRepoRef repoRef;
    private final long commentId;
    private final @NotNull CommitId commitId;
    private final @NotNull CommentLocation location;
    private final boolean located;
    private final @NotNull String author;
    private final @NotNull String text;
    private final @NotNull Date date;

    GitHubCommentEntry(@NotNull GitHubRepoRef repoRef, long commentId, @NotNull CommitId commitId,
                       @NotNull CommentLocation location, boolean located, @NotNull String author, @NotNull String text,
                       @NotNull Date date) {
        this.repoRef = repoRef;
        this.commentId = commentId;
        this.commitId = commitId;
        this.location = location;
        this.located = located;
        this.author = author;
        this.text = text;
        this.date = date;
    }

    /** The GitHub repository the comment was read from. */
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

    public @NotNull CommentLocation getLocation() {
        return location;
    }

    public boolean isLocated() {
        return located;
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
