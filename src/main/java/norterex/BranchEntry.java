package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The "branch.NAME.*" settings of one local branch in the Git config: its remote, upstream, push
 * remote and rebase flag.
 */
public final class BranchEntry implements RefLink {

    private final String name;
    private final RefName branch;
    @Nullable
    private final RefSettings remote;
    private final boolean tracksLocalBranch;
    @Nullable
    private final RefName upstream;
    @Nullable
    private final RefName trackedRef;
    @Nullable
    private final RefName mergeRef;
    @Nullable
    private final Boolean rebase;
    @Nullable
    private final RefSettings pushRemote;

    /**
     * @param remote       null when the branch tracks "." (a local branch)
     * @param upstream     the upstream, only if it is a branch that resolves
     * @param trackedRef   the configured upstream name, resolved or not
     * @param mergeRef     branch.NAME.merge as configured, e.g. refs/heads/main
     * @param rebase       branch.NAME.rebase, null when unset
     * @param pushRemote   branch.NAME.pushRemote, null when unset or unknown
     */
    public BranchEntry(@NotNull String name, @NotNull RefName branch, @Nullable RefSettings remote, boolean tracksLocalBranch,
                       @Nullable RefName upstream, @Nullable RefName trackedRef, @Nullable RefName mergeRef,
                       @Nullable Boolean rebase, @Nullable RefSettings pushRemote) {
        this.name = name;
        this.branch = branch;
        this.remote = remote;
        this.tracksLocalBranch = tracksLocalBranch;
        this.upstream = upstream;
        this.trackedRef = trackedRef;
        this.mergeRef = mergeRef;
        this.rebase = rebase;
        this.pushRemote = pushRemote;
    }

    /** The branch name as in the config subsection, e.g. "main". */
    @NotNull
    public String getName() {
        return name;
    }

    @Override
    @NotNull
    public RefName getBranch() {
        return branch;
    }

    @Nullable
    public RefSettings getRemote() {
        return remote;
    }

    public boolean tracksLocalBranch() {
        return tracksLocalBranch;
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

    /** The branch on the remote side that branch.NAME.merge names, e.g. refs/heads/main. */
    @Nullable
    public RefName getTrackedBranch() {
        return mergeRef;
    }

    @Nullable
    public RefSettings getPushRemote() {
        return pushRemote;
    }
}
