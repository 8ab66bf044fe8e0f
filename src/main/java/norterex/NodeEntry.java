package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * An entry of the branch tree that is kept across rebuilds by its key.
 */
public interface NodeEntry extends TreeItem {
    @NotNull
    Object getKey();
}
