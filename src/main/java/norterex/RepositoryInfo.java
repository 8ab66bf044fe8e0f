package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the log read about one repository when it opened it: its root, HEAD, the hosting it
 * belongs to and its remotes with their upstream branches.
 */
public final class RepositoryInfo {
    @NotNull
    private final RepoRoot root;
    @Nullable
    private final Commit head;
    @Nullable
    private final HostingInfo hostingInfo;

    public RepositoryInfo(@NotNull RepoRoot root, @Nullable Commit head, @Nullable HostingInfo hostingInfo) {
        this.root = root;
        this.head = head;
        this.hostingInfo = hostingInfo;
    }

    @NotNull
    public RepoRoot getRoot() {
        return root;
    }

    /**
     * Null for a repository without commits or with an unborn HEAD.
     */
    @Nullable
    public Commit getHead() {
        return head;
    }

    /**
     * Null when no hosting provider knows the repository's remotes.
     */
    @Nullable
    public HostingInfo getHostingInfo() {
        return hostingInfo;
    }

    /**
     * The root's remotes and the upstream branch of each local branch.
     */
    @NotNull
    public RemoteTracking getUpstreamInfo() {
        return root.getRepository();
    }
}
