package norterex;

/**
 * An item of the branch tree.
 */
public interface TreeItem {
}
