package norterex;

/**
 * The object store a repository context's view models read Git objects from.
 */
public interface ObjectStore {
}
