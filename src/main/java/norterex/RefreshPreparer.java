/*
 * Hook called after a cached state is rebuilt; NONE does nothing.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public interface RefreshPreparer {
    RefreshPreparer NONE = (v1,v2) -> false;

    boolean prepare(@NotNull RemoteTracking flow, @NotNull RepoConfig repository);
}
