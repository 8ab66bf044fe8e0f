package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A comment as a Bitbucket repository (Cloud or Server) lists it: on a commit as a whole
 * ({@link BitbucketNote}) or on a line of its file ({@link BitbucketFileNote}).
 */
abstract class BitbucketNoteBase implements BitbucketComment {
    private final @NotNull BitbucketRepository repository;
    private final @NotNull Object key;
    private final @NotNull CommitId commitId;
    private final @NotNull String author;
    private final @NotNull String text;
    private final @NotNull Date date;

    BitbucketNoteBase(@NotNull BitbucketRepository repository, @NotNull Object key, @NotNull CommitId commitId, @NotNull String author,
                      @NotNull String text, @NotNull Date date) {
        this.repository = repository;
        this.key = key;
        this.commitId = commitId;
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
