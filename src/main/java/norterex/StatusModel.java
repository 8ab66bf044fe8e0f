package norterex;

/**
 * The working-tree status model of the repository context's services.
 */
public interface StatusModel {
}
