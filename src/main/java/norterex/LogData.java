package norterex;

import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What a loaded log shows besides its graph, worked out together with it by LogGraphCache: the
 * root it was read from, the current branch, the orphan commits and the refs they resolve to, the
 * remotes, the git-flow configuration, the branches and their git-flow base branches.
 */
public final class LogData {

    @NotNull
    private final RepoRoot root;
    private final boolean hasWorkTree;
    @Nullable
    private final RefName head;
    @NotNull
    private final Set<CommitId> orphans;
    @NotNull
    private final RemoteTracking remotes;
    @Nullable
    private final GitFlowConfig gitFlow;
    @NotNull
    private final Map rootRefs;
    @NotNull
    private final Set<BranchData> branches;
    private final boolean urlsAvailable;
    @NotNull
    private final BranchMapping branchMapping;

    public LogData(@NotNull RepoRoot root, boolean hasWorkTree, @Nullable RefName head, @NotNull Set<CommitId> orphans,
                   @NotNull RemoteTracking remotes, @Nullable GitFlowConfig gitFlow, @NotNull Map rootRefs,
                   @NotNull Set<BranchData> branches, boolean urlsAvailable, @NotNull BranchMapping branchMapping) {
        this.root = root;
        this.hasWorkTree = hasWorkTree;
        this.head = head;
        this.orphans = orphans;
        this.remotes = remotes;
        this.gitFlow = gitFlow;
        this.rootRefs = rootRefs;
        this.branches = branches;
        this.urlsAvailable = urlsAvailable;
        this.branchMapping = branchMapping;
    }
}
