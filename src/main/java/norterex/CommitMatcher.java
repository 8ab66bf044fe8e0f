package norterex;

/**
 * Decides whether a node walked by a graph builder matches the log filter.
 */
public interface CommitMatcher {

	boolean doesMatch(TopoNode node, CommitFilter filter);
}
