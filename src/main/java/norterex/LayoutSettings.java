package norterex;

import java.util.Collections;
import java.util.Comparator;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The ref state a layout was built with besides its commits: the graph of refs per commit, the
 * ref of each commit and the signature of each ref, the current branch and the commit to select.
 * LogGraphBuilder reads it while walking and hands it on to the CommitGraphLayout it builds.
 */
public final class LayoutSettings {
    @NotNull
    private final PathCache pathCache;
    @NotNull
    private final Map commitMap;
    @NotNull
    private final Map refMap;
    @Nullable
    private final RefName currentRef;
    @Nullable
    private final CommitId selectedCommit;

    public LayoutSettings(@NotNull PathCache pathCache, @NotNull Map commitMap, @NotNull Map refMap, @Nullable RefName currentRef,
                          @Nullable CommitId selectedCommit) {
        this.pathCache = pathCache;
        this.commitMap = commitMap;
        this.refMap = refMap;
        this.currentRef = currentRef;
        this.selectedCommit = selectedCommit;
    }

    /**
     * No refs, no current branch and no commit to select.
     */
    @NotNull
    public static LayoutSettings defaults() {
        return new LayoutSettings(PathCache.create(), Collections.emptyMap(), Collections.emptyMap(), null, null);
    }

    /**
     * The refs per commit; the log table and the builder (as getGraph) read the same cache.
     */
    @NotNull
    public PathCache getPathCache() {
        return pathCache;
    }

    @NotNull
    public PathCache getGraph() {
        return pathCache;
    }

    /**
     * CommitId to the RefName pointing at it.
     */
    @NotNull
    public Map getCommitMap() {
        return commitMap;
    }

    /**
     * RefName to its RefSignature.
     */
    @NotNull
    public Map getRefMap() {
        return refMap;
    }

    @Nullable
    public RefName getCurrentRef() {
        return currentRef;
    }

    @Nullable
    public CommitId getSelectedCommit() {
        return selectedCommit;
    }

    /** Rows in log order: children before parents, the newest sequence first. */
    @NotNull
    public Comparator<Commit> getRowOrder() {
        return Comparator.comparingLong(Commit::getSequence).reversed();
    }
}
