package norterex;

/**
 * Where a list model takes its items from.
 */
public interface ModelSource {
}
