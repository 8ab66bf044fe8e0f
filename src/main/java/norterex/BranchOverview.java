package norterex;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the branches view shows for one repository: its branch and tag items (HEAD first), the
 * tagged commits, the tracking state, the stashes, the remotes, the remote settings and git-flow
 * configuration, and the refs the user hid.
 */
public final class BranchOverview {
    private final GitEnvironment repo;
    private final List<BranchItem> items;
    private final List<CommitEntry> tagged;
    private final List trackingState;
    private final List<StashEntry> stashes;
    private final List remotes;
    private final RemoteTracking remoteSettings;
    @Nullable
    private final GitFlowConfig gitFlow;
    private final Set<RefName> hiddenRefs = new HashSet<>();

    public BranchOverview(@NotNull GitEnvironment repo, @NotNull List<BranchItem> items, @NotNull List<CommitEntry> tagged, @NotNull List trackingState, @NotNull List<StashEntry> stashes,
            @NotNull List remotes, @NotNull RemoteTracking remoteSettings, @Nullable GitFlowConfig gitFlow) {
        this.repo = repo;
        this.items = items;
        this.tagged = tagged;
        this.trackingState = trackingState;
        this.stashes = stashes;
        this.remotes = remotes;
        this.remoteSettings = remoteSettings;
        this.gitFlow = gitFlow;
    }

    @NotNull
    public GitEnvironment getRepo() {
        return repo;
    }

    @NotNull
    public List<BranchItem> getItems() {
        return items;
    }

    @NotNull
    public List<StashEntry> getStashes() {
        return stashes;
    }

    @NotNull
    public List<RemoteEntry> getRemotes() {
        return remotes;
    }

    @NotNull
    public Set<RefName> getHiddenRefs() {
        return hiddenRefs;
    }
}
