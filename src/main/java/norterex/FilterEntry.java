package norterex;

/**
 * An entry an {@link ItemFilter} accepts or rejects.
 */
public interface FilterEntry {
}
