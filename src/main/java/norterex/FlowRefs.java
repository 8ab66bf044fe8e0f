package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs the tracking graph of the current branch starts from, read from a commit net's refs
 * and remote settings: the branch itself, its configured upstream and the remote-tracking branch
 * it pushes to.
 */
public final class FlowRefs {
    @NotNull
    private final RefName first;
    @Nullable
    private final RefName second;
    @Nullable
    private final RefName third;

    private FlowRefs(@NotNull RefName first, @Nullable RefName second, @Nullable RefName third) {
        this.first = first;
        this.second = second;
        this.third = third;
    }

    /**
     * Returns null when the ref is not a local branch (no current branch or a detached HEAD).
     * Run it as a task of the net.
     *
     * @param defaultRemote the remote a push falls back to when the branch and the push settings
     *                      name none
     */
    @Nullable
    public static FlowRefs of(@NotNull RefName branch, @Nullable RemoteName defaultRemote, @NotNull CommitMapper net) {
        if (!branch.isLocalBranch()) {
            return null;
        }
        RemoteTracking remotes = net.getStore();
        RefRes push = remotes.resolvePushTarget(branch, defaultRemote, false, false);
        List<RefName> pushRefs = push != null ? push.getTargetRefs() : List.of();
        return new FlowRefs(branch, remotes.getUpstreamName(branch), pushRefs.isEmpty() ? null : pushRefs.get(0));
    }

    /** The local branch. */
    @NotNull
    public RefName getFirst() {
        return first;
    }

    /** The upstream the branch's config names, or null when it has none that resolves. */
    @Nullable
    public RefName getSecond() {
        return second;
    }

    /** The remote-tracking branch a push of the branch goes to, or null when there is none. */
    @Nullable
    public RefName getThird() {
        return third;
    }
}
