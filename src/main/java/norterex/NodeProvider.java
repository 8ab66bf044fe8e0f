package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Supplies the children and the cell renderers of the nodes of a tree view model.
 */
public interface NodeProvider {

	/**
	 * Passes the child nodes of parent to childSink.
	 */
	void addChildren(Object parent, MessageSink childSink);

	/**
	 * Passes the child nodes of parent shown in the column to childSink.
	 */
	void fillChildren(Object parent, NodeColumn column, MessageSink childSink);

	/**
	 * Null when the node shows nothing in the column.
	 */
	@Nullable
	CellRenderer createRenderer(Object parent, NodeColumn column);
}
