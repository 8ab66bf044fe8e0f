package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment on a commit of a GitLab project as the server lists it, on the commit as a whole or on
 * a line of one of its files.
 */
final class GitLabNote extends HostedCommentBase<RepositoryRef> implements GitLabCommitComment, CommitItem {
    private final @NotNull CommentLocation location;

    GitLabNote(@NotNull RepositoryRef repository, long id, @NotNull CommitId commitId, @NotNull CommentLocation location,
               @NotNull String author, @NotNull String text, @NotNull Date date) {
        super(repository, id, commitId, author, text, date);
        this.location = location;
    }

    @Override
    public @NotNull RepositoryRef getRepository() {
        return getRoot();
    }

    @Override
    public long getId() {
        return getCommentId();
    }

    @Override
    public @NotNull CommentLocation getLocation() {
        return location;
    }

    /** The server keeps no thread of commit comments: a reply is a comment of its own. */
    @Override
    public @Nullable CommitItem getParent() {
        return null;
    }

    @Override
    public long getSortKey() {
        return getDate().getTime();
    }

    @Override
    public @NotNull String getTitle() {
        return getCommitId().getHash();
    }

    @Override
    public @NotNull String getUrl() {
        return HttpClientPool.project(getRoot()) + "/repository/commits/" + getCommitId().getHash() + "/comments/" + getCommentId();
    }
}
