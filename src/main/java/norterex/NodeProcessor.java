/*
 * Callback given a Node with the CommitMapper view, answering with a boolean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeProcessor {
  boolean process( @NotNull Node node, @NotNull CommitMapper view );
}
