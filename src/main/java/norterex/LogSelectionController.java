/*
 * Collects the commits selected in the log's commit table and tells every registered Runnable
 * whenever that table's selection changes, or when a repository lister it is registered with
 * reports changed repositories, a changed item or removed items. getSelectedCommits walks the
 * table's selected nodes in order and drops nodes that carry no commit; getCommitCount and
 * getCommit are both derived from that list. register and unregister must be called with the same
 * lister, because both use the one shared repository listener. The listeners sit in a
 * copy-on-write list, so a listener added while a notification runs does not upset that loop.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The selection of the log window: the commits selected in the graph's commit table, with the
 * panes that show them. Tells its listeners when the selection or the known repositories change.
 */
public final class LogSelectionController implements SelectionProvider, FilesSource {
    private final LogView view;
    private final TreeModelStore treeModelStore;
    private final PaneRegistry paneRegistry;
    private final CommitTable commitTable;
    private final BranchesController branchesController;
    private final CommentsController commentsController;
    private final CommitSelectionView changesController;
    private final LogFilesPanel detailsController;
    private final Clock clock;
    private final RepositorySelection repositorySelection;
    private final List<Runnable> changeListeners = new CopyOnWriteArrayList<>();
    /**
     * Only a change to the set of repositories, a changed item or a removal notifies listeners; an
     * opened repository or an added item does nothing.
     */
    private final RepositoryListener repositoryListener = new RepositoryListener() {
        @Override
        public void onRepositoriesChanged(@NotNull Set repositories) {
            fireChanged();
        }

        @Override
        public void onItemChanged(@NotNull RepositoryItem item) {
            fireChanged();
        }

        @Override
        public void onRepositoryOpened(@NotNull Repository2 repository, boolean firstTime) {
        }

        @Override
        public void onItemAdded(@NotNull RepositoryItem item) {
        }

        @Override
        public void onItemsRemoved(@NotNull Set repositories, @NotNull Set selectedFolders, @NotNull Set otherItems) {
            fireChanged();
        }
    };

    public LogSelectionController(@NotNull LogView view, @NotNull TreeModelStore treeModelStore, @NotNull PaneRegistry paneRegistry, @NotNull CommitTable commitTable, @NotNull BranchesController branchesController,
            @NotNull CommentsController commentsController, @NotNull CommitSelectionView changesController, @NotNull LogFilesPanel detailsController, @NotNull Clock clock, @NotNull RepositorySelection repositorySelection) {
        this.view = view;
        this.treeModelStore = treeModelStore;
        this.paneRegistry = paneRegistry;
        this.commitTable = commitTable;
        this.branchesController = branchesController;
        this.commentsController = commentsController;
        this.changesController = changesController;
        this.detailsController = detailsController;
        this.clock = clock;
        this.repositorySelection = repositorySelection;
        // Wired in the constructor, so listeners hear about selection changes in the table from
        // the moment the controller exists.
        commitTable.addSelectionChangeListener(this::fireChanged);
    }

    public void addChangeListener(@NotNull Runnable listener) {
        changeListeners.add(listener);
    }

    /**
     * Each listener runs on the thread that raised the event, in the order the listeners were
     * added.
     */
    private void fireChanged() {
        for (Runnable listener : changeListeners) {
            listener.run();
        }
    }

    public int getCommitCount() {
        // Builds the whole commit list to count it, so the working-tree node is not counted:
        // selecting it plus two commits gives 2.
        return getSelectedCommits().size();
    }

    /**
     * The commits of the selected nodes in table order; the working tree node has none.
     */
    @NotNull
    public List<Commit> getSelectedCommits() {
        List<Commit> commits = new ArrayList<>();
        // Keeps the table's selection order, which puts the primary selection first wherever the
        // table does.
        for (LogNode node : commitTable.getSelectedNodes()) {
            Commit commit = node.getCommit();
            if (commit != null) {
                commits.add(commit);
            }
        }
        return commits;
    }

    public void register(@NotNull RepoLister repositories) {
        repositories.addListener(repositoryListener);
    }

    public void unregister(@NotNull RepoLister repositories) {
        repositories.removeListener(repositoryListener);
    }

    /** The commit the Files view shows: the only selected commit, none when several are selected. */
    @Nullable
    @Override
    public Commit getCommit() {
        List<Commit> commits = getSelectedCommits();
        // A selection of the working-tree node plus one commit still yields that commit, because
        // the node has no commit and drops out of the list.
        return commits.size() == 1 ? commits.get(0) : null;
    }
}
