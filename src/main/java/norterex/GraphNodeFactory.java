package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Creates the node a graph builder reports for a source node.
 */
public interface GraphNodeFactory {

	/**
	 * @param edges the commits the new node stands for
	 * @param matches whether the source node itself matched the filter
	 */
	@NotNull
	TopoNode createFrom(@NotNull TopoNode source, @NotNull List edges, boolean matches);
}
