/*
 * Best known predecessor and non-first-parent step count for a node during findPath.
 */
package norterex;

final class PathStep {
	GraphNode3 parent;
	int distance;
}
