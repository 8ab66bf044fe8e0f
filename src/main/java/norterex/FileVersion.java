package norterex;

import org.eclipse.jgit.lib.FileMode;
import org.eclipse.jgit.lib.ObjectId;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One file version a blame diffs: the file in its commit, its mode and blob id there.
 */
public final class FileVersion {
    @NotNull
    final CommitPath revision;
    @Nullable
    final FileMode fileMode;
    @Nullable
    final ObjectId blobId;

    public FileVersion(@NotNull CommitPath revision, @Nullable FileMode fileMode, @Nullable ObjectId blobId) {
        this.revision = revision;
        this.fileMode = fileMode;
        this.blobId = blobId;
    }

    @Override
    public String toString() {
        return revision.toString();
    }
}
