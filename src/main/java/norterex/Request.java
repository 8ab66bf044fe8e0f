package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Requests on a repository's cached state; an instance is a commit request of the commit message
 * panel: the message, the message of the commit a rebase splits (null outside a split), where the
 * drafts are kept, and whether a commit with no changes is allowed.
 */
public final class Request {
    @Nullable
    final String message;
    @Nullable
    final String rebaseMessage;
    @Nullable
    final NotesStore notes;
    final boolean allowEmpty;

    private Request() {
        this(null, null, null, false);
    }

    public Request(@Nullable String message, @Nullable String rebaseMessage, @Nullable NotesStore notes, boolean allowEmpty) {
        this.message = message;
        this.rebaseMessage = rebaseMessage;
        this.notes = notes;
        this.allowEmpty = allowEmpty;
    }

    /** Drops the cached index content, so the next read sees what a git command changed. */
    public static void invalidate(@NotNull RepoConfig repo) {
        repo.getDirCache(true);
    }
}
