/*
 * Matches a node only when every wrapped filter matches, stopping at the first failure; with no
 * filters it matches.
 */
package norterex;

public class AndFilter implements NodeFilter2 {
	private final NodeFilter2[] filters;

	public AndFilter(@org.jetbrains.annotations.NotNull NodeFilter2... filters) {
		this.filters = filters;
	}

	@Override
	public boolean matches(GraphNode3 node) {
		for (NodeFilter2 filter: filters) {
			if (!filter.matches(node)) {
				return false;
			}
		}
		return true;
	}
}
