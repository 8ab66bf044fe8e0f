package norterex;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A node of the repository tree: the root, a folder or a repository of a {@link RepoLister}.
 * Listing the children adds nodes for items the lister got since; each item has at most one node
 * in the tree, and moving or removing nodes is left to the tree's listener.
 */
public final class RepositoryNode {
    @NotNull
    private final RepoLister lister;
    /** The node of each item in this tree, shared by all nodes of the tree. */
    @NotNull
    private final Map<RepositoryItem, RepositoryNode> nodes;
    /** Null for the root. */
    @Nullable
    private final RepositoryItem repositoryItem;
    private final List<RepositoryNode> children = new ArrayList<>();
    @Nullable
    private RepositoryNode parent;
    /** The state item bound while the repository is open. */
    @Nullable
    private RepoNodeValue value;

    private RepositoryNode(@NotNull RepoLister lister, @NotNull Map<RepositoryItem, RepositoryNode> nodes, @Nullable RepositoryItem repositoryItem) {
        this.lister = lister;
        this.nodes = nodes;
        this.repositoryItem = repositoryItem;
    }

    /** The root of a tree showing the lister's folders and repositories. */
    @NotNull
    public static RepositoryNode createRoot(@NotNull RepoLister lister) {
        return new RepositoryNode(lister, new HashMap<>(), null);
    }

    @Nullable
    public RepositoryFolder getFolder() {
        return repositoryItem instanceof RepositoryFolder ? (RepositoryFolder) repositoryItem : null;
    }

    @Nullable
    public Repository2 getRepository() {
        return repositoryItem instanceof Repository2 ? (Repository2) repositoryItem : null;
    }

    /**
     * The descriptor of the node's repository opened as a root repository (its path is its root
     * id); null for a folder or the tree's root.
     */
    @Nullable
    public RepositoryDescriptor getDescriptor() {
        Repository2 repository = getRepository();
        if (repository == null) {
            return null;
        }
        Path path = repository.getPath();
        return new RepositoryDescriptor(path, path.toString(), RepositoryDescriptor.Kind.ROOT, null);
    }

    /** The repository this node stands for, if any; callers cast it to their repository type. */
    @Nullable
    public Object getRepoRef() {
        return getRepository();
    }

    @NotNull
    public String getDisplayName() {
        return repositoryItem != null ? repositoryItem.getName() : "";
    }

    @Nullable
    public RepositoryNode getParent() {
        return parent;
    }

    /**
     * The child nodes, after adding nodes for the items of this folder that have no node in the
     * tree yet.
     */
    @NotNull
    public List getChildren() {
        if (repositoryItem == null || repositoryItem instanceof RepositoryFolder) {
            for (RepositoryItem item : lister.getItems((RepositoryFolder) repositoryItem)) {
                if (!nodes.containsKey(item)) {
                    attach(new RepositoryNode(lister, nodes, item));
                }
            }
        }
        return Collections.unmodifiableList(new ArrayList<>(children));
    }

    @NotNull
    public List getChildNodes() {
        return getChildren();
    }

    /** The folder whose children this node lists; null for other nodes. */
    @Nullable
    public RepositoryFolder getChildrenInfo() {
        return getFolder();
    }

    /** The child node for the item, which is added when there is none. */
    @NotNull
    public RepositoryNode addChild(@NotNull RepositoryItem item) {
        for (RepositoryNode child : children) {
            if (child.repositoryItem == item) {
                return child;
            }
        }
        final RepositoryNode known = nodes.get(item);
        final RepositoryNode child = known != null ? known : new RepositoryNode(lister, nodes, item);
        child.setParent(this);
        return child;
    }

    /** Moves the node below the new parent, as its last child. */
    public void setParent(@NotNull RepositoryNode newParent) {
        if (parent == newParent) {
            return;
        }
        if (parent != null) {
            parent.children.remove(this);
        }
        newParent.attach(this);
    }

    /** Removes the node and its subtree from the tree. */
    public void remove() {
        if (parent != null) {
            parent.children.remove(this);
            parent = null;
        }
        forget(this);
    }

    /** The bound state item; the node must have one. */
    @NotNull
    public Object getItem() {
        return Assertions.notNull(getItemOrNull());
    }

    @Nullable
    public Object getItemOrNull() {
        return value != null ? value.getItem() : null;
    }

    /** Binds the state item of the opened repository. */
    public void setItem(@NotNull Object item) {
        value = new RepoNodeValue(item);
    }

    @Nullable
    public RepoNodeValue getValue() {
        return value;
    }

    /** Unbinds the state item when the repository is closed. */
    public void close() {
        value = null;
    }

    @Override
    public String toString() {
        return getDisplayName();
    }

    private void attach(@NotNull RepositoryNode child) {
        child.parent = this;
        children.add(child);
        if (child.repositoryItem != null) {
            nodes.put(child.repositoryItem, child);
        }
    }

    private void forget(@NotNull RepositoryNode node) {
        if (node.repositoryItem != null) {
            nodes.remove(node.repositoryItem);
        }
        for (RepositoryNode child : node.children) {
            forget(child);
        }
    }
}
