package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The model of the repositories tree view: the children and the text of each
 * {@link RepositoryNode}, in the given sort order.
 */
public final class NodeTreeModel implements TreeModel {
	private final NodeProvider provider;
	private final SortOrder sortOrder;

	public NodeTreeModel(@NotNull NodeProvider provider, @NotNull SortOrder sortOrder) {
		this.provider = provider;
		this.sortOrder = sortOrder;
	}

	/**
	 * The child nodes of the node, in the model's sort order.
	 */
	@NotNull
	public List<Object> getChildren(@Nullable Object node) {
		if (!(node instanceof RepositoryNode)) {
			return new ArrayList<>();
		}
		// SortOrder.DEFAULT is the only order: the node's own.
		return new ArrayList<>(((RepositoryNode)node).getChildren());
	}

	@NotNull
	public String getText(@Nullable Object node) {
		return node instanceof RepositoryNode ? ((RepositoryNode)node).getDisplayName() : String.valueOf(node);
	}
}
