package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * An entry of the log window's repository selection: the tree node it shows, the managed
 * repository behind it, the entry of its root and, once opened, the root's tree model.
 */
public final class RepositoryEntry {
    @Nullable
    private final RepositoryNode node;
    @Nullable
    private final ManagedRepository repository;
    @Nullable
    private final RepositoryEntry root;
    @Nullable
    private RepositoryTreeModel model;

    /** A null root makes this entry its own root. */
    public RepositoryEntry(@Nullable RepositoryNode node, @Nullable ManagedRepository repository, @Nullable RepositoryEntry root) {
        this.node = node;
        this.repository = repository;
        this.root = root;
    }

    @Nullable
    public RepositoryNode getNode() {
        return node;
    }

    @Nullable
    public ManagedRepository getRepository() {
        return repository;
    }

    /** The entry of the root repository; this entry itself for a root. */
    @Nullable
    public RepositoryEntry getRoot() {
        return root != null ? root : this;
    }

    @Nullable
    public RepositoryTreeModel getModel() {
        return model;
    }

    public void setModel(@Nullable RepositoryTreeModel model) {
        this.model = model;
    }
}
