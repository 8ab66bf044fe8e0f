package norterex;

/**
 * Hosts the details of a repository context: the details view seen through a narrow interface.
 */
public interface DetailsHost {
}
