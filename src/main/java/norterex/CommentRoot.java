/*
 * Holds a tree node's name, order and optional parent, plus a child list that can be replaced
 * while other threads read it.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The root node of a hosting provider in the branch tree, holding the pull request threads that
 * no branch claims.
 */
public final class CommentRoot implements RemoteSource, TreeItem {
    private final @NotNull String name;
    private final int order;
    private final @Nullable CommentRoot parent;
    /**
     * Starts empty, so getChildren never returns null before the first setChildren.
     */
    private List<TreeItem> children = Collections.emptyList();

    public CommentRoot(@NotNull String name, int order, @Nullable CommentRoot parent) {
        this.name = name;
        this.order = order;
        this.parent = parent;
    }

    public @NotNull String getName() {
        return name;
    }

    public int getOrder() {
        return order;
    }

    public @Nullable CommentRoot getParent() {
        return parent;
    }

    public synchronized @NotNull List<TreeItem> getChildren() {
        return children;
    }

    /**
     * The given list is copied and wrapped as unmodifiable, so later changes to the caller's list
     * don't reach the tree and readers can't change it; both accessors synchronize on this node.
     */
    public synchronized void setChildren(@NotNull List<? extends TreeItem> children) {
        this.children = Collections.unmodifiableList(new ArrayList<>(children));
    }
}
