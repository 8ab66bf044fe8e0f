package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The commit a blamed file version belongs to: the version's file and commit, and the commit's
 * data (null while it is not read).
 */
public record BlameCommit(@NotNull CommitPath revision, @Nullable CommitInfo info) {
    @NotNull
    public CommitPath getRevision() {
        return revision;
    }

    @Nullable
    public CommitInfo getInfo() {
        return info;
    }
}
