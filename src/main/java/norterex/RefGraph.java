package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The refs of a commit net at one moment: the ref database, the remote settings and each ref's
 * tracking info, copied while the net is locked so they stay usable after it changes. With a
 * git-flow config, it also tells the branch each branch is based on.
 */
public final class RefGraph {
    private final RefDatabase refDatabase;
    private final RemoteTracking remoteSettings;
    private final Map<RefName,RefInfo> refInfos;
    @Nullable
    private final GitFlowConfig gitFlow;

    private RefGraph(@NotNull RefDatabase refDatabase, @NotNull RemoteTracking remoteSettings, @NotNull Map<RefName,RefInfo> refInfos, @Nullable GitFlowConfig gitFlow) {
        this.refDatabase = refDatabase;
        this.remoteSettings = remoteSettings;
        this.refInfos = refInfos;
        this.gitFlow = gitFlow;
    }

    /** Copies the refs of the net; run it as a task of the net. */
    @NotNull
    public static RefGraph build(@NotNull CommitMapper net, @Nullable GitFlowConfig gitFlow) {
        RefDatabase refs = net.getRoot();
        Map<RefName,RefInfo> infos = new HashMap<>();
        for (RefName ref : refs.getRefs()) {
            RefInfo info = net.findEdge(ref);
            if (info != null) {
                infos.put(ref, info);
            }
        }
        return new RefGraph(refs, net.getStore(), infos, gitFlow);
    }

    @NotNull
    public RefDatabase getRefDatabase() {
        return refDatabase;
    }

    @NotNull
    public RemoteTracking getRemoteSettings() {
        return remoteSettings;
    }

    /** The tracking info of a ref, or null when the net has none for it. */
    @Nullable
    public RefInfo getRefInfo(@NotNull RefName ref) {
        return refInfos.get(ref);
    }

    /**
     * The branch the ref is based on by the git-flow config, or null without a config or when
     * the base is the default one for the ref's kind.
     */
    @Nullable
    public BaseBranch getTracking(@NotNull RefName ref) {
        RefName base = gitFlow != null ? gitFlow.getBaseBranch(ref, true) : null;
        return base != null ? new BaseBranch(base) : null;
    }
}
