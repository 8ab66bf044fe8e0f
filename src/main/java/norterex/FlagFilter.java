/*
 * Matches nodes whose flags include every flag given at construction; with no flags given, every
 * node matches.
 */
package norterex;

public class FlagFilter implements NodeFilter2 {
	private final FlagSet flagSet;

	public FlagFilter(@org.jetbrains.annotations.NotNull NodeFlag... flags) {
		this.flagSet = FlagSet.of(flags);
	}

	@Override
	public boolean matches(GraphNode3 node) {
		return node.flags.containsAll(flagSet);
	}
}
