package norterex;

import java.time.Instant;
import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment on a commit as a whole, read from a GitHub repository's commit comments or from the
 * conversation of the pull request the commit heads.
 */
final class GitHubCommitComment extends HostedCommentBase<GitHubRepoRef> implements GitHubReviewComment {
    GitHubCommitComment(@NotNull GitHubRepoRef repoRef, long commentId, @NotNull CommitId commitId, @NotNull String author,
                        @NotNull String text, @NotNull Date date) {
        super(repoRef, commentId, commitId, author, text, date);
    }

    /** The time of a server's ISO-8601 date ("2024-05-01T10:00:00Z"), the epoch when none was given. */
    @NotNull
    static Date parseDate(@Nullable Object value) {
        return value == null ? new Date(0) : Date.from(Instant.parse(String.valueOf(value)));
    }

    @Override
    public @NotNull GitHubRepoRef getRepoRef() {
        return getRoot();
    }
}
