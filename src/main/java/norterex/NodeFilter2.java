/*
 * Predicate over graph nodes, combined by the And, Or and Not filters.
 */
package norterex;

public interface NodeFilter2 {
	boolean matches(GraphNode3 node);
}
