/*
 * Task run against a CommitMapper; the result type is left to the caller.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NetTask {
  Object run( @NotNull CommitMapper mapper );
}
