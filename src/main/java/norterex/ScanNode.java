package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The scan state of one repository in a {@link LocalRepository}'s tree: where the repository
 * sits, the repository that is nested around it (null for the root), and the result of its last
 * scan, which every node the repository owns shares.
 */
public final class ScanNode {
    private final RepoPath root;
    @Nullable
    private final ScanNode parent;
    private final RepositoryBase repository;
    private ScannedRepo repo;

    public ScanNode(@NotNull RepoPath root, @Nullable ScanNode parent, @NotNull RepositoryBase repository, @NotNull ScannedRepo repo) {
        this.root = root;
        this.parent = parent;
        this.repository = repository;
        this.repo = repo;
    }

    /** The repository's path in the tree; the paths of the nodes it owns are relative to it. */
    @NotNull
    public RepoPath getRoot() {
        return root;
    }

    /** The workspace the repository was scanned for. */
    @NotNull
    public RepositoryBase getRepository() {
        return repository;
    }

    /** The result of the last scan. */
    @NotNull
    public ScannedRepo getRepo() {
        return repo;
    }

    public void setRepo(@NotNull ScannedRepo repo) {
        this.repo = repo;
    }

    @Override
    public String toString() {
        return "ScanNode[" + root + (parent != null ? " in " + parent.root : "") + "]";
    }
}
