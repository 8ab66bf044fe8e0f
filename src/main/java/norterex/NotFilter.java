/*
 * Matches exactly the nodes the wrapped filter rejects.
 */
package norterex;

public class NotFilter implements NodeFilter2 {
	private final NodeFilter2 filter;

	public NotFilter(@org.jetbrains.annotations.NotNull NodeFilter2 filter) {
		this.filter = filter;
	}

	@Override
	public boolean matches(GraphNode3 node) {
		return !filter.matches(node);
	}
}
