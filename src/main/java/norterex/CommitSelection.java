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
}
