package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A GitHub comment on a line of a commit's file. A located comment knows its line in the commit's
 * file; an unlocated one (outdated, or given only by its place in the diff) carries the old-side
 * line, to be placed by parsing the commit's diff.
 */
class GitHubCommentEntry extends HostedCommentBase<GitHubRepoRef> implements RepoComment {
    private final @NotNull CommentLocation location;
    private final boolean located;

    GitHubCommentEntry(@NotNull GitHubRepoRef repoRef, long commentId, @NotNull CommitId commitId,
                       @NotNull CommentLocation location, boolean located, @NotNull String author, @NotNull String text,
                       @NotNull Date date) {
        super(repoRef, commentId, commitId, author, text, date);
        this.location = location;
        this.located = located;
    }

    /** The GitHub repository the comment was read from. */
    @Override
    public @NotNull GitHubRepoRef getRepoRef() {
        return getRoot();
    }

    public @NotNull CommentLocation getLocation() {
        return location;
    }

    public boolean isLocated() {
        return located;
    }
}
