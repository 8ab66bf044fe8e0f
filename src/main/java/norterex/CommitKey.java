package norterex;

/**
 * A commit as a node of a commit net ({@link CommitMapper#findNode}); walks and visitors get the
 * commit id from it.
 */
public interface CommitKey {

  /** Null for a node whose commit is not resolved (yet). */
  CommitId getId();
}
