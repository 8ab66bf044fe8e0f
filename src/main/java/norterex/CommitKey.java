package norterex;

/**
 * A commit as a node of a commit net ({@link CommitMapper#findNode}); walks and visitors get the
 * commit id from it.
 */
public interface CommitKey {

  /** Null for a node whose commit is not resolved (yet). */
  CommitId getId();

  /** The node's position in the net, which a walk reads as the commit's sequence; -1 while it has none. */
  int getIndex();
}
