package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Builds the log graph from walked commits, children before parents.
 */
public interface GraphBuilder {

	/**
	 * @return whether at least one node was reported to the consumer
	 */
	boolean add(TopoNode commitNode, CommitId[] parents, CommitFilter filter);

	/**
	 * @param finish whether the walk is over
	 * @return the commits that were walked but not reported
	 */
	Set collect(boolean finish, @NotNull CollectContext context);

	boolean isReady();
}
