package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A branch of a remote, as a pull request names its source branch.
 */
public final class RemoteLookup {
    private final @NotNull RemoteName remote;
    private final @NotNull String branch;

    public RemoteLookup(@NotNull RemoteName remote, @NotNull String branch) {
        this.remote = remote;
        this.branch = branch;
    }

    /** The remote-tracking ref of the branch, null when the repository has no such remote. */
    public static @Nullable RefName resolveRemoteRef(@NotNull RemoteLookup entry, @NotNull RemoteTracking config) {
        return config.findRemote(entry.remote) != null ? RefName.remoteBranch(entry.remote.getName(), entry.branch) : null;
    }

    @Override
    public String toString() {
        return remote.getName() + "/" + branch;
    }
}
