package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives the child nodes of a node of the commit net's graph, with their depth and flags; the
 * result tells the graph whether to go on.
 */
public interface ChildNodeConsumer {
  boolean consume( @NotNull Node node, int depth, int flags );
}
