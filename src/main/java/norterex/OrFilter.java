/*
 * Matches a node when any wrapped filter matches, stopping at the first hit; with no filters
 * nothing matches.
 */
package norterex;

public class OrFilter implements NodeFilter2 {
	private final NodeFilter2[] filters;

	public OrFilter(@org.jetbrains.annotations.NotNull NodeFilter2... filters) {
		this.filters = filters;
	}

	@Override
	public boolean matches(GraphNode3 node) {
		for (NodeFilter2 filter: filters) {
			if (filter.matches(node)) {
				return true;
			}
		}
		return false;
	}
}
