/*
 * Callback given a CommitKey with the CommitMapper view; NetContext.traverse forwards each node to
 * it.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface ResultVisitor {
  boolean process( @NotNull CommitKey node, @NotNull CommitMapper view );
}
