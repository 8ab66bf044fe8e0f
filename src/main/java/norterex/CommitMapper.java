package norterex;

import java.util.Set;
import java.util.function.Predicate;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Read view of a commit net, passed to tasks and visitors. Finders marked nullable return null
 * when nothing matches.
 */
public interface CommitMapper {
  @NotNull
  RefDatabase getRoot();

  @NotNull
  RemoteTracking getStore();

  @NotNull
  Set<CommitId> getAllNodes();

  @Nullable
  CommitKey findNode( @NotNull CommitId commitId );

  @Nullable
  RefInfo findEdge( @NotNull RefName refName );

  int getDegree( @NotNull CommitKey node );

  void consumeChildren( @NotNull CommitKey node, @NotNull NodeConsumer consumer );

  boolean isVisible( @NotNull CommitKey node );

  @Nullable
  CommitId getHead();

  @Nullable
  CommitId findKey( @NotNull RefName refName );

  @NotNull
  Set getVisited();

  void traverse( @NotNull Set roots, @NotNull ResultVisitor visitor );

  int getSize();

  /** Whether the commit is already on a remote, so pushing would not send it. */
  boolean isPushed( @NotNull CommitKey node );

  int countParents( @NotNull CommitKey node );

  /**
   * Passes the parent ids of the commit, first parent first, as long as the consumer returns
   * true.
   */
  void forEachParent( @NotNull CommitKey node, @NotNull Predicate<CommitId> consumer );
}
