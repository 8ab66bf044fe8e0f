/*
 * Callback that receives commit ids one at a time and answers with a boolean.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface NodeConsumer {
  boolean consume( @NotNull CommitId key );
}
