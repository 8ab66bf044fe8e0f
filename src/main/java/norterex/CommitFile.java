package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file changed by a commit: its path, how it changed, and its revisions before (null for an
 * added file) and after (null for a removed file) the commit.
 */
public record CommitFile(@NotNull RepoPath path, @NotNull ChangeKind changeKind, @Nullable CommitPath oldRevision,
                         @Nullable CommitPath revision) {

    @NotNull
    public RepoPath getPath() {
        return path;
    }

    @NotNull
    public ChangeKind getChangeKind() {
        return changeKind;
    }

    @Nullable
    public CommitPath getOldRevision() {
        return oldRevision;
    }

    @Nullable
    public CommitPath getRevision() {
        return revision;
    }

    @Nullable
    public CommitPath getBeforePath() {
        return oldRevision;
    }

    @Nullable
    public CommitPath getAfterPath() {
        return revision;
    }

    /**
     * The path and the kind of change, for log messages.
     */
    @NotNull
    public String describe() {
        return path.getPath() + " (" + changeKind + ")";
    }
}
