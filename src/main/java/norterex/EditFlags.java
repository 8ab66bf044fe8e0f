package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * How a log (re)load runs: whether it loads everything (including tags), whether it logs
 * statistics, and the commit filter it applies, if any.
 */
public final class EditFlags {

    private final boolean fullLoad;
    private final boolean logStats;
    @Nullable
    private final CommitMarker marker;

    public EditFlags(boolean fullLoad, boolean logStats, @Nullable CommitMarker marker) {
        this.fullLoad = fullLoad;
        this.logStats = logStats;
        this.marker = marker;
    }

    public boolean isFullLoad() {
        return fullLoad;
    }

    /** A full load is the one that includes tags; the same as {@link #isFullLoad()}. */
    public boolean isWithTags() {
        return fullLoad;
    }

    public boolean isLogStats() {
        return logStats;
    }

    @Nullable
    public CommitMarker getMarker() {
        return marker;
    }
}
