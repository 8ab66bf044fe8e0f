package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Told when the selection of a {@link TreeView} changes.
 */
public interface TreeViewListener {
	void selectionChanged(@NotNull TreeView view);
}
