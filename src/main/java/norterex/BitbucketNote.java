package norterex;

import java.util.Date;

import org.jetbrains.annotations.NotNull;

/**
 * A comment on a commit as a whole as a Bitbucket repository (Cloud or Server) lists it.
 */
final class BitbucketNote extends BitbucketNoteBase implements BitbucketCommitComment {
    BitbucketNote(@NotNull BitbucketRepository repository, @NotNull Object key, @NotNull CommitId commitId, @NotNull String author,
                  @NotNull String text, @NotNull Date date) {
        super(repository, key, commitId, author, text, date);
    }
}
