package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Called by a commit walk once per walked commit, with the walk's view of the commit net;
 * returns whether the walk should go on.
 */
public interface WalkVisitor extends ResultVisitor {
  boolean process(@NotNull CommitKey commitKey, @NotNull CommitMapper commitMapper);
}
