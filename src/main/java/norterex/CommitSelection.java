package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The log details' selection: the shown ref and, for a comparison, the older revision it is
 * compared with.
 */
public class CommitSelection {
    @NotNull
    private final CommitRef ref;
    @Nullable
    private final CommitRevision base;

    public CommitSelection(@NotNull CommitRef ref, @Nullable CommitRevision base) {
        this.ref = ref;
        this.base = base;
    }

    @NotNull
    public CommitRef getRef() {
        return ref;
    }

    @Nullable
    public CommitRevision getBase() {
        return base;
    }

    /** Whether HEAD's state, the working tree, is what is selected. */
    public boolean isHeadSelected() {
        return ref == CommitRef.WORKING_TREE;
    }

    /** Whether one commit is selected alone, not compared with another. */
    public boolean isAmendable() {
        return ref != CommitRef.WORKING_TREE && base == null;
    }

    /** Whether a refresh for the selection logs all branches: {@link #filter} walks every ref. */
    public boolean isIncludeMerges() {
        return true;
    }

    /** The refs a refresh for the selection leaves out: none, {@link #filter} walks every ref. */
    @NotNull
    public java.util.Set getExcludedIds() {
        return java.util.Collections.emptySet();
    }

    /**
     * The roots a refresh of the loaded log walks from: every ref of the log; null without a log.
     */
    @Nullable
    public RootSet filter(@Nullable NodeCacheEntry log) {
        if (log == null) {
            return null;
        }
        return new RootSet(new java.util.HashSet<>(log.getRefs().values()), new java.util.HashSet<>(log.getRefs().keySet()));
    }
}
