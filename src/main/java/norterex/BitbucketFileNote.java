package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on a line of a commit's file as a Bitbucket repository (Cloud: inline, Server: anchor)
 * lists it.
 */
final class BitbucketFileNote extends BitbucketNoteBase implements BitbucketFileComment {
    private final @NotNull CommentLocation location;
    private final int version;

    BitbucketFileNote(@NotNull BitbucketRepository repository, @NotNull Object key, @NotNull CommitId commitId, @NotNull CommentLocation location,
                      int version, @NotNull String author, @NotNull String text, @NotNull Date date) {
        super(repository, key, commitId, author, text, date);
        this.location = location;
        this.version = version;
    }

    @Override
    public @NotNull CommentLocation getLocation() {
        return location;
    }

    @Override
    public int getVersion() {
        return version;
    }
}
