package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Link between two refs with their commit ids, direction flags and mutable degree counters.
 * visitedNodes starts empty.
 */
class RefEdge {
  final Set visitedNodes;
  final CommitId sourceKey;
  private final RefName sourceNode;
  final CommitId targetKey;
  final RefName targetNode;
  final boolean forward;
  final boolean reverse;
  int inDegree;
  int outDegree;

  protected RefEdge( @NotNull RefName sourceNode, @NotNull CommitId sourceKey,
                     @NotNull RefName targetNode, @NotNull CommitId targetKey,
                     boolean forward, boolean reverse ) {
    this.visitedNodes = new HashSet();
    this.sourceNode = sourceNode;
    this.sourceKey = sourceKey;
    this.targetNode = targetNode;
    this.targetKey = targetKey;
    this.forward = forward;
    this.reverse = reverse;
  }

  @Override
  public String toString() {
    // Shows only the source ref name.
    return this.sourceNode.getDisplayName();
  }
}
