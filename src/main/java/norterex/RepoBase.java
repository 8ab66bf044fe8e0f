package norterex;

import java.io.IOException;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A workspace whose repositories are scanned into one node tree. Scans run one at a time; each
 * gets the next scan number, which nodes record so that a later scan can tell stale ones.
 */
public abstract class RepoBase extends RepositoryBase {
    @Nullable
    private final Path adminDir;
    private final Logger2 statisticsLog;
    private final NodeTree tree = new NodeTree();
    private final ScanListener listener = new ScanListener();
    private int maxDepth;

    protected RepoBase(@NotNull Path workspacePath, @Nullable Path adminDir, @NotNull Logger2 statisticsLog) {
        super(workspacePath, null);
        this.adminDir = adminDir;
        this.statisticsLog = statisticsLog;
    }

    /** The workspace directory. */
    @NotNull
    public Path getName() {
        return getPath();
    }

    /** The workspace's Git admin directory, or null when it has none. */
    @Nullable
    public Path getAdminDir() {
        return adminDir;
    }

    /** The number of the last scan; 0 before the first. */
    public synchronized int getMaxDepth() {
        return maxDepth;
    }

    @NotNull
    protected NodeTree getTree() {
        return tree;
    }

    /**
     * Returns the file-system path of a path in the workspace.
     *
     * @throws IOException if the path cannot be expressed on this file system
     */
    @NotNull
    public Path resolvePath(@NotNull RepoPath path) throws IOException {
        try {
            return RepoPath.resolve(getPath(), path);
        } catch (InvalidPathException e) {
            throw new IOException("Invalid path " + path + " in " + getPath(), e);
        }
    }

    /**
     * Runs one scan with the next scan number, timing it into the statistics log.
     *
     * @param files the changes the scan is for, for the log
     */
    protected synchronized void runScan(@NotNull ScanTask task, @NotNull Collection<ChangeRecord> files) {
        maxDepth++;
        listener.reset();
        listener.start();
        try {
            task.run(tree, listener, maxDepth);
        } finally {
            listener.finish();
            statisticsLog.debug("Scan " + maxDepth + " of " + getPath() + " for " + files.size() + " changes: " + listener);
        }
    }

    /** The repositories the scans have found so far, the workspace's own first. */
    @NotNull
    public synchronized List<ScannedRepo> getScannedRepos() {
        List<ScannedRepo> repos = new ArrayList<>();
        TreeNode<RepoNode,RepoValue> root = tree.find(RepoPath.ROOT, false);
        if (root != null) {
            collectRepos(root, repos);
        }
        return repos;
    }

    private static void collectRepos(@NotNull TreeNode<RepoNode,RepoValue> node, @NotNull List<ScannedRepo> repos) {
        if (node.isRepository()) {
            repos.add(node.getValue().getRepo());
        }
        for (TreeNode<RepoNode,RepoValue> child : node.children.values()) {
            collectRepos(child, repos);
        }
    }

    /** Drops the scanned tree. */
    @Override
    public synchronized void dispose() {
        tree.clear();
    }
}
