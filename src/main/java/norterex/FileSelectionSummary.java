package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The single file selected in the log's Files view, with the scope it is shown in: what the
 * Changes panel compares and the review handlers annotate. A scope (working tree, index, mixed)
 * means the file is compared in the working tree view; no scope means the file of a commit.
 */
public final class FileSelectionSummary
{
    @NotNull
    private final FileEntry entry;
    @Nullable
    private final ScopeMode scopeMode;

    private FileSelectionSummary(@NotNull FileEntry entry, @Nullable ScopeMode scopeMode)
    {
        this.entry = entry;
        this.scopeMode = scopeMode;
    }

    @NotNull
    public static FileSelectionSummary of(@NotNull FileEntry entry, @Nullable ScopeMode scopeMode)
    {
        return create(entry, scopeMode);
    }

    @NotNull
    public static FileSelectionSummary create(@NotNull FileEntry entry, @Nullable ScopeMode selectionMode)
    {
        return new FileSelectionSummary(entry, scopeFor(entry, selectionMode));
    }

    /**
     * The scope the entry is shown in under the view's selection mode: none for the file of a
     * commit; the index (against HEAD) for a working-tree file whose changes are all staged when
     * the view mixes working tree and index; else the selection mode.
     */
    @Nullable
    public static ScopeMode scopeFor(@NotNull FileEntry entry, @Nullable ScopeMode selectionMode)
    {
        if (selectionMode == ScopeMode.mixed && entry instanceof TreeFileEntry file
                && (file.getFileState() == StatusType.STAGED || file.getFileState() == StatusType.INTENT_TO_ADD_STAGED))
        {
            return ScopeMode.index;
        }
        return commitAnchorOf(entry) != null ? null : selectionMode;
    }

    /**
     * The path and commit the other side's content comes from for the file of a commit or of the
     * working tree compared with a commit: the rename source (else the path) in the compared base
     * commit, else in the commit's first parent; null for the working tree's own files and for a
     * root commit.
     */
    @Nullable
    public static Pair2<RepoPath, Anchor> findOrigin(@NotNull FileSelectionSummary item)
    {
        if (!(item.entry instanceof FileRow row))
        {
            return null;
        }
        final CommitAnchor base = row.getSelection().getCommitAnchor();
        final CommitId parent = row instanceof ParentFileRow parentRow ? parentRow.getFirstParent() : null;
        final Anchor origin = base != null ? base : parent != null ? new CommitAnchor(parent) : null;
        return origin != null ? new Pair2<>(item.getAltPath() != null ? item.getAltPath() : item.getRepoPath(), origin) : null;
    }

    /** The commit of a Files row that shows a commit's file, else null. */
    @Nullable
    private static CommitAnchor commitAnchorOf(@NotNull FileEntry entry)
    {
        return entry instanceof FileRow row && row.getSelection().getAnchor() instanceof CommitAnchor commit ? commit : null;
    }

    @Nullable
    public ScopeMode getScopeMode()
    {
        return scopeMode;
    }

    @Nullable
    public ScopeMode getScope()
    {
        return scopeMode;
    }

    @NotNull
    public RepoPath getRepoPath()
    {
        return entry.getRepoPath();
    }

    @NotNull
    public RepoPath getPath()
    {
        return entry.getPath();
    }

    /**
     * The commit of a commit's file, else the working tree for a scoped selection, else EMPTY.
     */
    @NotNull
    public Anchor getAnchor()
    {
        final CommitAnchor commit = commitAnchorOf(entry);
        return commit != null ? commit : scopeMode != null ? Anchor.WORKING : Anchor.EMPTY;
    }

    /**
     * The commit the anchor is compared with (the other of two selected commits, or the commit
     * selected with the working tree), or null to compare with the parent, HEAD or the index.
     */
    @Nullable
    public CommitAnchor getCommitAnchor()
    {
        return entry instanceof FileRow row ? row.getSelection().getCommitAnchor() : null;
    }

    /**
     * The commit of the selected file's version, or null outside a commit.
     */
    @Nullable
    public SelectedRevision getRevision()
    {
        final Anchor anchor = getAnchor();
        return anchor instanceof CommitAnchor commit ? commit::getCommit : null;
    }

    @Nullable
    public GitEnvironment getEnvironment()
    {
        return entry.getEnvironment();
    }

    /**
     * The path the file had on the other side (rename source of a commit's or the working tree's
     * file), or null.
     */
    @Nullable
    public RepoPath getAltPath()
    {
        if (entry instanceof TreeFileEntry file && file.getRename() != null)
        {
            return file.getRename().getSource();
        }
        return entry instanceof FileRow row && row.getRenameInfo() != null ? row.getRenameInfo().getSource() : null;
    }

    /**
     * The file the selection focuses: repository and path.
     */
    @NotNull
    public FocusFile getTarget()
    {
        return entry.getFocus();
    }

    /**
     * The selected table row itself; two summaries of the same file from different rows differ
     * only here.
     */
    @NotNull
    public FileEntry getBranch()
    {
        return entry;
    }

    /**
     * The change of the file, or null when unknown (then both sides are loaded).
     */
    @Nullable
    public ChangeStatus getMode()
    {
        return entry instanceof FileRow row ? row.getStatus() : null;
    }

    /**
     * The file's name, last segment of its path.
     */
    @NotNull
    public String getName()
    {
        return getRepoPath().getName();
    }

    /**
     * True for a single commit compared with its parent (no base commit).
     */
    public boolean isSingle()
    {
        return getCommitAnchor() == null;
    }
}
