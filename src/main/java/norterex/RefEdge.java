/*
 * Holds a local ref and a remote ref with their commits, two relevance flags fixed at
 * construction, and two mutable counters.
 */
package norterex;

import java.util.HashSet;
import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * Link between two refs with their commit ids, direction flags and mutable degree counters.
 * nodes starts empty.
 */
class RefEdge {
  final Set nodes;
  final CommitId commit;
  private final RefName ref;
  final CommitId remoteCommit;
  final RefName remoteRef;
  final boolean pushableRelevant;
  final boolean updatableRelevant;
  /**
   * The constructor does not set the counters, so both start at 0.
   */
  int pushableCount;
  int updatableCount;

  protected RefEdge( @NotNull RefName ref, @NotNull CommitId commit,
                     @NotNull RefName remoteRef, @NotNull CommitId remoteCommit,
                     boolean pushableRelevant, boolean updatableRelevant ) {
    this.nodes = new HashSet();
    this.ref = ref;
    this.commit = commit;
    this.remoteRef = remoteRef;
    this.remoteCommit = remoteCommit;
    this.pushableRelevant = pushableRelevant;
    this.updatableRelevant = updatableRelevant;
  }

  @Override
  public String toString() {
    // Only the local ref's display name is shown; the commits, the remote ref and the counters are
    // left out.
    return this.ref.getDisplayName();
  }
}
