package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the log's Files view for a file a commit changed against its own parents. It keeps the
 * commit whose tree holds the file and all parent ids; the first parent is null for a root commit.
 */
final class ParentFileRow extends FileRow
{
    @NotNull
    private final CommitId searchCommit;
    @NotNull
    private final List<CommitId> parentIds;
    @Nullable
    private final CommitId firstParent;

    ParentFileRow(@Nullable GitEnvironment environment, @NotNull RepoPath path, @NotNull FileType fileMode, @NotNull CommitId searchCommit,
                  @NotNull List<CommitId> parentIds, @NotNull ChangeStatus status, @Nullable CommitId firstParent, @NotNull FileSelection2 selection,
                  @Nullable DetectedRename renameInfo)
    {
        super(environment, path, fileMode, status, selection, renameInfo);
        this.searchCommit = searchCommit;
        this.parentIds = parentIds;
        this.firstParent = firstParent;
    }

    @NotNull
    public CommitId getSearchCommit()
    {
        return searchCommit;
    }

    @NotNull
    public List<CommitId> getParentIds()
    {
        return parentIds;
    }

    @Nullable
    public CommitId getFirstParent()
    {
        return firstParent;
    }
}
