package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * A tree view item showing one model node (a repository, folder or group in the repositories tree).
 */
public class TreeItemNode extends AbstractTreeItem {

	public TreeItemNode(@Nullable Object node) {
		super(node);
	}

	/**
	 * The model node this item shows; the same as {@link #getValue()}.
	 */
	@Nullable
	public Object getData() {
		return getValue();
	}
}
