package norterex;

import java.util.Map;

import org.jetbrains.annotations.Nullable;

/**
 * The repositories tree's per-node work: the children of folders and repositories, and the cell
 * renderers of their columns.
 */
public interface NodeActions {

	@Nullable
	CellRenderer createRenderer(RepositoryNode node, NodeColumn column);

	/**
	 * @param openRepositories the repositories open in the tree, as the tree holds them
	 * @param readOnly         true when the tree offers no editing
	 */
	void fillChildren(RepositoryNode node, NodeColumn column, MessageSink childSink, Map openRepositories, boolean readOnly);

	void addChildren(RepositoryNode node, MessageSink childSink);
}
