package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment on a commit of a GitLab project as the server lists it, on the commit as a whole or on
 * a line of one of its files.
 */
final class GitLabNote implements GitLabCommitComment, CommitItem {
    private final @NotNull RepositoryRef repository;
    private final long id;
    private final @NotNull CommitId commitId;
    private final @NotNull CommentLocation location;
    private final @NotNull String author;
    private final @NotNull String text;
    private final @NotNull Date date;

    GitLabNote(@NotNull RepositoryRef repository, long id, @NotNull CommitId commitId, @NotNull CommentLocation location,
               @NotNull String author, @NotNull String text, @NotNull Date date) {
        this.repository = repository;
        this.id = id;
        this.commitId = commitId;
        this.location = location;
        this.author = author;
        this.text = text;
        this.date = date;
    }

    @Override
    public @NotNull CommitId getCommitId() {
        return commitId;
    }

    @Override
    public @NotNull RepositoryRef getRepository() {
        return repository;
    }

    @Override
    public @NotNull HostingRepository getRoot() {
        return repository;
    }

    @Override
    public long getId() {
        return id;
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
        return date.getTime();
    }

    @Override
    public @NotNull String getTitle() {
        return commitId.getHash();
    }

    @Override
    public @NotNull String getUrl() {
        return HttpClientPool.project(repository) + "/repository/commits/" + commitId.getHash() + "/comments/" + id;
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
