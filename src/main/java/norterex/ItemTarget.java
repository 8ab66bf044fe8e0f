package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * The item of a window's views that actions target, e.g. the node selected in a tree.
 */
@FunctionalInterface
public interface ItemTarget {
    /** The target of a window whose views target no item. */
    ItemTarget NONE = () -> null;

    @Nullable
    RepoItem getItem();
}
