package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The tracking link of one local branch, from the Git config ({@link BranchEntry}) or from git-svn
 * ({@link RefTrackingEntry}); {@link RemoteTracking#findEntry} returns it.
 */
public interface RefLink {
    /** The local branch. */
    @NotNull
    RefName getBranch();

    /** The upstream branch, if it is configured and resolves to a commit. */
    @Nullable
    RefName getUpstream();

    /** The configured upstream name, whether it resolves or not. */
    @Nullable
    RefName getTrackedRef();

    /** The remote ref the branch follows: its upstream. */
    @Nullable
    default RefName getRemoteRef() {
        return getUpstream();
    }
}
