package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One tracked path of a commit in a file history walk: the path, the path it had in the parent
 * when it was renamed or looked up there (null when the parent has no entry for it), and the
 * blob id and mode in the commit. An absent file has ObjectId.zeroId() and FileMode.MISSING; the
 * id is null when the walk never read it.
 */
public record FileChange(@NotNull RepoPath path, @Nullable RepoPath oldPath, @Nullable ObjectId id,
                         @Nullable FileMode mode) {
    /** Same as {@link #mode()}. */
    @Nullable
    public FileMode fileType() {
        return mode;
    }

    /** Same as {@link #id()}. */
    @Nullable
    public ObjectId blobId() {
        return id;
    }
}
