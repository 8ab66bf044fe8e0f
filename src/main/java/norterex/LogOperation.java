package norterex;

import java.util.Objects;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One load of a log graph as {@link LogGraphCache} runs it: the roots to walk, the extra and
 * orphan commits, the ancestor selector and the flags. The version is the cache's refresh counter
 * when the operation was made, so an operation made before a later refresh is recognised as
 * obsolete.
 */
public final class LogOperation {
    @Nullable
    private final RootSet spec;
    @NotNull
    private final Set<CommitId> extra;
    @NotNull
    private final Set<CommitId> orphans;
    @NotNull
    private final Selector filter;
    private final boolean allBranches;
    private final boolean fullLoad;
    private final boolean logStats;
    @Nullable
    private final CommitMarker marker;
    private final int limit;
    private final long stamp;
    private final int version;

    public LogOperation(@Nullable RootSet spec, @NotNull Set<CommitId> extra, @NotNull Set<CommitId> orphans, @NotNull Selector filter,
                        boolean allBranches, boolean fullLoad, boolean logStats, @Nullable CommitMarker marker, int limit, long stamp,
                        int version) {
        this.spec = spec;
        this.extra = extra;
        this.orphans = orphans;
        this.filter = filter;
        this.allBranches = allBranches;
        this.fullLoad = fullLoad;
        this.logStats = logStats;
        this.marker = marker;
        this.limit = limit;
        this.stamp = stamp;
        this.version = version;
    }

    /**
     * Whether both operations load the same graph. Only the version may differ; a null operation
     * equals no other.
     */
    public static boolean isSame(@Nullable LogOperation a, @Nullable LogOperation b) {
        if (a == null || b == null) {
            return false;
        }
        return Objects.equals(a.spec, b.spec) && a.extra.equals(b.extra) && a.orphans.equals(b.orphans)
               && a.filter.equals(b.filter) && a.allBranches == b.allBranches && a.fullLoad == b.fullLoad
               && a.logStats == b.logStats && Objects.equals(a.marker, b.marker) && a.limit == b.limit && a.stamp == b.stamp;
    }

    /** Null when there is nothing to log. */
    @Nullable
    public RootSet getSpec() {
        return spec;
    }

    /** Commits walked besides the roots of the spec. */
    @NotNull
    public Set<CommitId> getExtra() {
        return extra;
    }

    @NotNull
    public Set<CommitId> getOrphans() {
        return orphans;
    }

    /** Selects the ancestors the graph shows. */
    @NotNull
    public Selector getFilter() {
        return filter;
    }

    public boolean isAllBranches() {
        return allBranches;
    }

    @Nullable
    public CommitMarker getMarker() {
        return marker;
    }

    /** The most commits the walk reads. */
    public int getLimit() {
        return limit;
    }

    public int getVersion() {
        return version;
    }
}
