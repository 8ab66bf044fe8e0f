package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Tree;
import org.eclipse.swt.widgets.TreeItem;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The directory tree of the log's Files view: it lists the directories of the shown files, and
 * the selected directory (the focus file) limits the file table to its files. While the tree has
 * the keyboard focus it drives the view ("filtering").
 */
final class FileSelectionModel
{
    @NotNull
    private final SelectionDefaults defaults;
    private final ChangeNotifier listeners = new ChangeNotifier();
    private final ChangeNotifier refreshListeners = new ChangeNotifier();
    private final List<MenuBase> menus = new ArrayList<>();
    /** The tree's items by directory path; rebuilt by update. */
    private final Map<RepoPath, TreeItem> items = new HashMap<>();
    @NotNull
    private Map<RepoPath, FocusFile> focusFiles = new HashMap<>();
    @Nullable
    private Tree tree;
    private boolean displayed = true;

    /**
     * @param owner the files panel whose table the tree limits; it listens through addListener
     */
    FileSelectionModel(@NotNull LogFilesPanel owner, @NotNull SelectionDefaults defaults)
    {
        this.defaults = defaults;
    }

    /** Creates the tree control as the first pane of the sash. */
    void addControl(@NotNull Composite parent)
    {
        final Tree control = new Tree(parent, defaults.style);
        control.addListener(SWT.Selection, event -> listeners.notify(this));
        control.addListener(SWT.FocusIn, event -> refreshListeners.notify(this));
        control.addListener(SWT.FocusOut, event -> refreshListeners.notify(this));
        tree = control;
        for (MenuBase menu : menus)
        {
            attach(menu);
        }
    }

    /** The popup menu of the tree; it is filled again each time it opens. */
    void add(@NotNull MenuBase menu)
    {
        menus.add(menu);
        if (tree != null)
        {
            attach(menu);
        }
    }

    private void attach(@NotNull MenuBase menu)
    {
        final Tree control = Assertions.notNull(tree);
        final Menu swtMenu = new Menu(control);
        control.setMenu(swtMenu);
        control.addListener(SWT.MenuDetect, event -> menu.configureMenu(swtMenu, event.detail == SWT.MENU_KEYBOARD ? null : new Point(event.x, event.y)));
    }

    /** Told when the user selects another directory. */
    void addListener(@NotNull Runnable listener)
    {
        listeners.add(source -> listener.run());
    }

    /** Told when the tree gains or loses the keyboard focus. */
    void addRefreshListener(@NotNull Runnable listener)
    {
        refreshListeners.add(source -> listener.run());
    }

    @NotNull
    Control getControl()
    {
        return Assertions.notNull(tree);
    }

    /** The control the pane tracks the focus of: the tree. */
    @NotNull
    Control getHostControl()
    {
        return getControl();
    }

    boolean isFiltering()
    {
        return tree != null && !tree.isDisposed() && tree.isFocusControl();
    }

    /** False while the shown directories are out of date; they are then drawn greyed. */
    boolean isDisplayed()
    {
        return displayed;
    }

    void setDisplayed(boolean displayed)
    {
        this.displayed = displayed;
        if (tree != null && !tree.isDisposed())
        {
            tree.setForeground(displayed ? null : tree.getDisplay().getSystemColor(SWT.COLOR_GRAY));
        }
    }

    /** The selected directory; null when none is. */
    @Nullable
    FocusFile getFocusFile()
    {
        final RepoPath path = getSelectedPath();
        return path != null ? focusFiles.get(path) : null;
    }

    /** The expanded directories, as entries of their repository. */
    @NotNull
    Collection<FileEntry> getFiles()
    {
        final List<FileEntry> result = new ArrayList<>();
        for (Map.Entry<RepoPath, TreeItem> item : items.entrySet())
        {
            if (!item.getValue().isDisposed() && item.getValue().getExpanded())
            {
                final FocusFile focus = focusFiles.get(item.getKey());
                result.add(new DirectoryEntry(focus != null ? focus.getRepository() : null, item.getKey()));
            }
        }
        return result;
    }

    /**
     * Lists the directories of the entries again. The focus path, when given, is selected,
     * otherwise the selection stays on the same path. The expanded paths are expanded, and every
     * directory is while filtering, so all matches show.
     */
    void update(@NotNull List entries, @NotNull Map entryMap, @Nullable RepoPath focus, @NotNull Set<RepoPath> expanded, boolean filtering, @Nullable Anchor anchor)
    {
        focusFiles = new HashMap<RepoPath, FocusFile>(entryMap);
        if (tree == null || tree.isDisposed())
        {
            return;
        }
        final RepoPath selected = focus != null ? focus : getSelectedPath();
        final Set<RepoPath> directories = new TreeSet<>();
        for (final FileEntry entry : (List<FileEntry>) entries)
        {
            for (RepoPath parent = entry.getPath().getParent(); parent != null; parent = parent.getParent())
            {
                directories.add(parent);
            }
        }
        tree.setRedraw(false);
        try
        {
            tree.removeAll();
            items.clear();
            // Sorted paths put every parent before its children.
            for (RepoPath directory : directories)
            {
                final RepoPath parent = directory.getParent();
                final TreeItem item = parent == null ? new TreeItem(tree, SWT.NONE) : new TreeItem(items.get(parent), SWT.NONE);
                item.setText(directory.isRoot() ? "/" : directory.getName());
                item.setData(directory);
                items.put(directory, item);
            }
            for (RepoPath directory : directories)
            {
                if (filtering || directory.isRoot() || expanded.contains(directory))
                {
                    items.get(directory).setExpanded(true);
                }
            }
            final TreeItem selectedItem = selected != null ? items.get(selected) : null;
            if (selectedItem != null)
            {
                tree.setSelection(selectedItem);
            }
            else
            {
                tree.deselectAll();
            }
        }
        finally
        {
            tree.setRedraw(true);
        }
    }

    @Nullable
    private RepoPath getSelectedPath()
    {
        if (tree == null || tree.isDisposed())
        {
            return null;
        }
        final TreeItem[] selection = tree.getSelection();
        return selection.length == 1 ? (RepoPath) selection[0].getData() : null;
    }

    /** A directory of the tree as an entry of its repository. */
    private record DirectoryEntry(@Nullable GitEnvironment environment, @NotNull RepoPath path) implements FileEntry
    {
        @Override
        @NotNull
        public RepoPath getPath()
        {
            return path;
        }

        @Override
        @Nullable
        public GitEnvironment getEnvironment()
        {
            return environment;
        }
    }
}
