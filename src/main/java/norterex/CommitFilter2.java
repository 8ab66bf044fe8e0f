package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Tells a log refresh which roots to load for a loaded log, and with which settings: whether all
 * branches are shown, the refs to leave out, whether the refresh may keep the commits already
 * laid out (incremental) and the commits to mark.
 *
 * @param <T> the loaded log the roots are worked out from
 */
public abstract class CommitFilter2<T> {

    private final boolean allBranches;
    @NotNull
    private final Set excludedRefs;
    private final boolean incremental;
    @NotNull
    private final Set marks;

    protected CommitFilter2(boolean allBranches, @NotNull Set excludedRefs, boolean incremental, @NotNull Set marks) {
        this.allBranches = allBranches;
        this.excludedRefs = excludedRefs;
        this.incremental = incremental;
        this.marks = marks;
    }

    /**
     * The roots the refresh walks from; null when there is nothing to log.
     */
    @Nullable
    public abstract RootSet filterCommit(T entry);

    public boolean isAllBranches() {
        return allBranches;
    }

    @NotNull
    public Set getExcludedRefs() {
        return excludedRefs;
    }

    public boolean isIncremental() {
        return incremental;
    }

    @NotNull
    public Set getMarks() {
        return marks;
    }
}
