package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives what a status scan of one repository reports and hangs the nested repositories it
 * finds into the repository tree: {@link #apply} puts an entry for each on the node of its parent
 * directory, creating the nodes on the way. Files and directory states are not part of this tree.
 */
final class NodeFactory implements StatusListener {
    private final ProgressMonitor3 progress;
    private final ScanNode owner;
    private final TreeNode<RepoNode,RepoValue> root;
    private final TreeFactory treeFactory;
    @Nullable
    private final ScanNodeFilter filter;
    @Nullable
    private final RefreshProblemListener problems;
    private final int maxDepth;
    private final List<SubmoduleStatus> repos = new ArrayList<>();
    private boolean incomplete;

    /**
     * @param checkedOut whether the working tree is checked out; the nodes are built the same way
     *                   either way
     * @param listener   the scan's timing; building nodes is not timed
     * @param root       the scanned repository's node
     * @param filter     checks the reported paths; null for no check
     * @param problems   receives nested repositories that are not submodules; null for none
     * @param maxDepth   the scan depth the entries are made for
     */
    NodeFactory(@NotNull ProgressMonitor3 progress, boolean checkedOut, @NotNull ScanNode owner, ScanListener listener, @NotNull TreeNode<RepoNode,RepoValue> root, @NotNull TreeFactory treeFactory, @Nullable ScanNodeFilter filter, @Nullable RefreshProblemListener problems, int maxDepth) {
        this.progress = progress;
        this.owner = owner;
        this.root = root;
        this.treeFactory = treeFactory;
        this.filter = filter;
        this.problems = problems;
        this.maxDepth = maxDepth;
    }

    @Override
    public boolean isCancelled() {
        return progress.isCancelled();
    }

    @Override
    public void onStatus(@NotNull StatusEntry entry) {
        // Files are not part of the repository tree.
    }

    @Override
    public void onChange(@NotNull PathStatus status, @NotNull ChangeKind kind) {
        // Directory states are not part of the repository tree.
    }

    @Override
    public void onOther(@NotNull SubmoduleStatus status) {
        if (filter == null || filter.accept(status.getPath())) {
            repos.add(status);
        }
    }

    /**
     * Puts the nested repositories the scan reported and recorded on the nodes of their parent
     * directories, replacing the entries of the same name. A nested repository that is not in the
     * index is reported as a problem. One that its parent node did not have yet makes the result
     * incomplete: the set of nested repositories changed.
     *
     * @param ranges the scanned repository's path in the tree
     */
    void apply(@NotNull RepoPath ranges, @NotNull ScanRecord record) {
        Assertions.check(root.getPath().equals(ranges));
        for (SubmoduleStatus status : repos) {
            RepoPath path = status.getPath();
            if (!record.isScanned(path)) {
                continue;
            }
            RepoPath fullPath = RepoPath.join(ranges, path);
            TreeNode<RepoNode,RepoValue> parent = treeFactory.getOrCreate(Assertions.notNull(fullPath.getParent()));
            EntryState indexState = status.getIndexState();
            RepoEntry entry = new RepoEntry(fullPath, path, owner, maxDepth, status.getStatusType(), indexState != null ? indexState.getType() : null);
            if (parent.getChild(entry.getName()) == null) {
                incomplete = true;
            }
            parent.repos.put(entry.getName(), entry);
            if (indexState == null && problems != null) {
                problems.reportNestedRepository(owner.getRepo().getPath(), fullPath);
            }
        }
    }

    /** Whether apply found nested repositories that were not in the tree yet. */
    boolean isIncomplete() {
        return incomplete;
    }
}
