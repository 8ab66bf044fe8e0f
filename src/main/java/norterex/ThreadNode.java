package norterex;

/**
 * A pull request thread as a node of the branch tree.
 */
public interface ThreadNode extends ThreadRef, TreeItem {
}
