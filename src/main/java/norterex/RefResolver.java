/*
 * Lets RemoteTracking.build check that refs resolve and read the current branch.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

public interface RefResolver {

  @Nullable
  CommitId resolve(@NotNull RefName refName);

  @Nullable
  RefName getCurrentBranch();

}
