package norterex;

/**
 * Work a {@link TreeView} runs on its items; returns whether it applied.
 */
public interface TreeItemVisitor {
	boolean visit();
}
