package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment on a line of a commit's file as a Bitbucket repository (Cloud: inline, Server: anchor)
 * lists it.
 */
final class BitbucketFileNote implements BitbucketFileComment {
    private final @NotNull BitbucketRepository repository;
    private final @NotNull Object key;
    private final @NotNull CommitId commitId;
    private final @NotNull CommentLocation location;
    private final int version;
    private final @NotNull String author;
    private final @NotNull String text;
    private final @NotNull Date date;

    BitbucketFileNote(@NotNull BitbucketRepository repository, @NotNull Object key, @NotNull CommitId commitId, @NotNull CommentLocation location,
                      int version, @NotNull String author, @NotNull String text, @NotNull Date date) {
        this.repository = repository;
        this.key = key;
        this.commitId = commitId;
        this.location = location;
        this.version = version;
        this.author = author;
        this.text = text;
        this.date = date;
    }

    @Override
    public @NotNull CommitId getCommitId() {
        return commitId;
    }

    @Override
    public @NotNull Object getKey() {
        return key;
    }

    /** The lists give a reply as a comment of its own. */
    @Override
    public @Nullable BitbucketComment getParent() {
        return null;
    }

    @Override
    public @NotNull CommentLocation getLocation() {
        return location;
    }

    @Override
    public int getVersion() {
        return version;
    }

    @Override
    public @NotNull HostingRepository getRoot() {
        return repository;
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
