package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Lists the working tree entries of the log's Files view: every entry goes to the full list, and
 * those the view's flags and the current {@link FileFilter} let through to the shown list.
 */
final class TreeBuilder
{
    @NotNull
    private final Disposable options;

    /**
     * The entries are listed as the status scan reports them; the hosting providers play no part
     * in that, so they need no handling here.
     */
    TreeBuilder(@NotNull Disposable options, @Nullable HostingProviders hostingProviders)
    {
        this.options = options;
    }

    /**
     * Fills shown and all from the source's entries and indexes every entry by path. Directories
     * are shown only with includeDirectories. Returns how many entries the file filter left out,
     * how many the view flags hid and how many of those are ignored files.
     */
    @NotNull
    SelectionRange build(@NotNull FileSource source, @NotNull List shown, @NotNull List all, boolean includeDirectories, @NotNull Map byPath)
    {
        final FileFilter filter = FilterRegistry.getCurrent();
        int filtered = 0;
        int hidden = 0;
        int ignored = 0;
        // the files others were renamed from, listed only with the rename sources
        final Set<RepoPath> renameSources = new HashSet<>();
        for (final Object o : source.getEntries())
        {
            if (o instanceof TreeFileEntry treeEntry && treeEntry.getRename() != null)
            {
                renameSources.add(treeEntry.getRename().getSource());
            }
        }
        for (final Object o : source.getEntries())
        {
            final FileEntry entry = (FileEntry) o;
            all.add(entry);
            byPath.put(entry.getPath(), entry);
            if (!(entry instanceof TreeFileEntry))
            {
                shown.add(entry);
                continue;
            }
            final TreeFileEntry treeEntry = (TreeFileEntry) entry;
            if (treeEntry.isDirectory() && !includeDirectories)
            {
                continue;
            }
            if (!filter.accepts(treeEntry.getFilePath(), treeEntry.getHead(), treeEntry.isDirectory()))
            {
                filtered++;
                continue;
            }
            if (!isShown(treeEntry) || renameSources.contains(treeEntry.getPath()) && !options.getViewRenameSources())
            {
                hidden++;
                if (treeEntry.getFileState() == StatusType.IGNORED)
                {
                    ignored++;
                }
                continue;
            }
            shown.add(entry);
        }
        return SelectionRange.of(filtered, hidden, ignored);
    }

    private boolean isShown(@NotNull TreeFileEntry entry)
    {
        switch (entry.getFileState())
        {
            case UNMODIFIED:
                return options.getViewUnchanged();
            case IGNORED:
                return options.getViewIgnored();
            case UNTRACKED:
                return options.getViewUnversioned();
            case ASSUME_UNCHANGED:
                return options.getViewUnchangedAssumed();
            case SKIP_WORKTREE:
                return options.getViewSkipped();
            default:
                return true;
        }
    }
}
