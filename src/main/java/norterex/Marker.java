package norterex;

/**
 * A mark set on a commit of the graph.
 */
public interface Marker {
}
