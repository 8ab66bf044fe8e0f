package norterex;

/**
 * Extra settings that belong to a compare key besides its request and path, such as the blame
 * view's display options.
 */
public interface CompareExtra {
}
