package norterex;

/**
 * A node an {@link ItemFilter} is asked whether it is relevant for.
 */
public interface FilterNode {
}
