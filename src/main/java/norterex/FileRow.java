package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A row of the log's Files view for a file changed between two trees: its mode, change status, the
 * compared selection and, for a detected rename or copy, where it came from.
 */
class FileRow extends LogFileRowBase
{
    @NotNull
    private final FileType fileMode;
    @NotNull
    private final ChangeStatus status;
    @NotNull
    private final FileSelection2 selection;
    @Nullable
    private final DetectedRename renameInfo;

    FileRow(@Nullable GitEnvironment environment, @NotNull RepoPath path, @NotNull FileType fileMode, @NotNull ChangeStatus status,
            @NotNull FileSelection2 selection, @Nullable DetectedRename renameInfo)
    {
        super(environment, path);
        this.fileMode = fileMode;
        this.status = status;
        this.selection = selection;
        this.renameInfo = renameInfo;
    }

    @NotNull
    public FileType getFileMode()
    {
        return fileMode;
    }

    @NotNull
    public ChangeStatus getStatus()
    {
        return status;
    }

    @NotNull
    public FileSelection2 getSelection()
    {
        return selection;
    }

    /**
     * Only set for detected renames and copies.
     */
    @Nullable
    public DetectedRename getRenameInfo()
    {
        return renameInfo;
    }
}
