package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file changed by a commit: its path, how it changed, its revisions before (null for an
 * added file) and after (null for a removed file) the commit, and how its lines changed (null for
 * a binary file).
 */
public record CommitFile(@NotNull RepoPath path, @NotNull ChangeKind changeKind, @Nullable CommitPath oldRevision,
                         @Nullable CommitPath revision, @Nullable LineMapping lineMapping) {

    /** The hunks of the change from the old revision on; null for a binary file. */
    @Nullable
    public OriginStatus getStatus() {
        return lineMapping != null ? new OriginStatus(lineMapping.edits(), revision, oldRevision != null ? oldRevision : Assertions.notNull(revision), null) : null;
    }

    @Nullable
    public LineMapping getLineMapping() {
        return lineMapping;
    }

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
