package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;

/**
 * The roots a log graph is built from: the commit ids to start walking at and the refs they
 * were taken from.
 */
public final class RootSet {
    @NotNull
    private final Set<CommitId> rootIds;

    @NotNull
    private final Set<RefName> rootRefs;

    public RootSet( @NotNull Set<CommitId> rootIds, @NotNull Set<RefName> rootRefs ) {
        this.rootIds = rootIds;
        this.rootRefs = rootRefs;
    }

    @NotNull
    public Set<CommitId> getRootIds() {
        return rootIds;
    }

    @NotNull
    public Set<RefName> getRootRefs() {
        return rootRefs;
    }
}
