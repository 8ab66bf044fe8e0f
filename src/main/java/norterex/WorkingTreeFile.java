package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A file of a working-tree status scan as a row of the log's Files view: its path, its state
 * against HEAD and the index, the HEAD the scan ran against and the rename it is the target of.
 */
final class WorkingTreeFile implements TreeFileEntry, FocusFile
{
    @NotNull
    private final GitEnvironment repository;
    @NotNull
    private final RepoPath path;
    @NotNull
    private final StatusType state;
    @Nullable
    private final HeadState head;
    @Nullable
    DetectedRename rename;

    /**
     * @param assumeUnchanged whether the index marks the file assume-unchanged; an unchanged one is
     *                        then in that state
     */
    WorkingTreeFile(@NotNull GitEnvironment repository, @NotNull StatusEntry entry, @Nullable HeadState head, boolean assumeUnchanged)
    {
        this.repository = repository;
        this.path = entry.getPath();
        final StatusType scanned = stateOf(entry);
        this.state = assumeUnchanged && scanned == StatusType.UNMODIFIED ? StatusType.ASSUME_UNCHANGED : scanned;
        this.head = head;
    }

    /**
     * The state of a scanned file: a conflict, skip-worktree, untracked or ignored file, an added
     * or removed (or missing) one, else modified in the working tree (UNSTAGED) or only in the
     * index (STAGED), else UNMODIFIED.
     */
    @NotNull
    static StatusType stateOf(@NotNull StatusEntry entry)
    {
        final EntryState index = entry.getIndexState();
        final StatusChange workTree = entry.getWorkTreeState().getType();
        if (index == null)
        {
            return workTree == StatusChange.IGNORED ? StatusType.IGNORED : workTree == StatusChange.NEW ? StatusType.UNTRACKED : StatusType.UNMODIFIED;
        }
        if (index.getType() == ChangeType.CONFLICT)
        {
            return StatusType.CONFLICTED;
        }
        if (index.isSkipWorktree())
        {
            return StatusType.SKIP_WORKTREE;
        }
        if (index.getType() == ChangeType.ADDED)
        {
            return StatusType.INTENT_TO_ADD_STAGED;
        }
        if (index.isIntentToAdd() || index.getType() == ChangeType.INTENT_TO_ADD)
        {
            return StatusType.INTENT_TO_ADD;
        }
        if (index.getType() == ChangeType.REMOVED || workTree == StatusChange.NONE)
        {
            return StatusType.REMOVED;
        }
        // the working tree's letter: 'M' or 'T' when the file differs from its index entry
        if (workTree.getCode() == 'M' || workTree.getCode() == 'T')
        {
            return StatusType.UNSTAGED;
        }
        return index.getType() == ChangeType.MODIFIED || index.getType() == ChangeType.TYPE_CHANGED ? StatusType.STAGED : StatusType.UNMODIFIED;
    }

    @Override
    @NotNull
    public RepoPath getPath()
    {
        return path;
    }

    @Override
    @NotNull
    public GitEnvironment getEnvironment()
    {
        return repository;
    }

    @Override
    @NotNull
    public GitEnvironment getRepository()
    {
        return repository;
    }

    @Override
    @Nullable
    public HeadState getHead()
    {
        return head;
    }

    /** The scan lists files; directories are not scanned entries. */
    @Override
    public boolean isDirectory()
    {
        return false;
    }

    @Override
    @Nullable
    public DetectedRename getRename()
    {
        return rename;
    }

    @Override
    @NotNull
    public StatusType getFileState()
    {
        return state;
    }

    @Override
    public String toString()
    {
        return path + " " + state;
    }
}
