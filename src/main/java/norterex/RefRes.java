package norterex;

import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Where a fetch or push goes: the target refs and the remote.
 */
public final class RefRes {

    private final List<RefName> targetRefs;
    private final RefSettings remote;

    /** A fetch target; no target ref when none is configured or matched. */
    public RefRes(@Nullable RefName targetRef, @NotNull RefSettings remote) {
        this(targetRef != null ? Collections.singletonList(targetRef) : Collections.emptyList(), remote);
    }

    public RefRes(@NotNull List<RefName> targetRefs, @NotNull RefSettings remote) {
        this.targetRefs = targetRefs;
        this.remote = remote;
    }

    @NotNull
    public List<RefName> getTargetRefs() {
        return targetRefs;
    }

    @NotNull
    public RefSettings getRemote() {
        return remote;
    }
}
