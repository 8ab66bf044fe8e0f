package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Reads the refs of a log from the repository's ref snapshot: which refs (branches and tags) point
 * to which commit, and the current branch. A detached HEAD stands as HEAD at
 * its commit.
 */
public final class BranchInfoLoader {

    @NotNull
    private final RefDatabase refs;

    private BranchInfoLoader(@NotNull RefDatabase refs) {
        this.refs = refs;
    }

    @NotNull
    public static BranchInfoLoader create(@NotNull RefDatabase refs, @NotNull RemoteTracking remotes, boolean withTags,
                                          boolean urlsAvailable) {
        return new BranchInfoLoader(refs);
    }

    /**
     * The ref state a layout is built with; no ref signatures are read.
     *
     * @param selected the commit to select, if any
     */
    @NotNull
    public LayoutSettings load(@Nullable CommitId selected) {
        final PathCache<RefName> graph = PathCache.create();
        final Map<RefName, CommitId> commitMap = new HashMap<>();
        for (RefName ref : refs.getRefs()) {
            final CommitId commit = refs.getCommit(ref);
            if (commit != null) {
                graph.put(commit, ref);
                commitMap.put(ref, commit);
            }
        }
        final RefName current = refs.getCurrentBranch();
        final CommitId head = refs.getHeadCommit();
        if (current == null && head != null) {
            graph.put(head, RefName.HEAD);
            commitMap.put(RefName.HEAD, head);
        }
        return new LayoutSettings(graph, commitMap, new HashMap<>(), current, selected);
    }
}
