package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A local branch that git-svn ties to an svn-remote ({@link RemoteBranch}), with the ref it tracks.
 */
public final class RefTrackingEntry implements RefLink {

    private final RefName branch;
    private final RemoteBranch remote;
    @Nullable
    private final RefName upstream;
    private final RemoteName target;
    @Nullable
    private final RefName trackedRef;

    public RefTrackingEntry(@NotNull RefName branch, @NotNull RemoteBranch remote, @Nullable RefName upstream,
                            @NotNull RemoteName target, @Nullable RefName trackedRef) {
        this.branch = branch;
        this.remote = remote;
        this.upstream = upstream;
        this.target = target;
        this.trackedRef = trackedRef;
    }

    @Override
    @NotNull
    public RefName getBranch() {
        return branch;
    }

    @Override
    @Nullable
    public RefName getUpstream() {
        return upstream;
    }

    @Override
    @Nullable
    public RefName getTrackedRef() {
        return trackedRef;
    }

    /** True when the branch has a tracking ref that resolves (see RemoteTracking.build). */
    public boolean isTracked() {
        return upstream != null;
    }

    /** The svn-remote the branch follows. */
    @NotNull
    public RemoteName getTarget() {
        return target;
    }
}
