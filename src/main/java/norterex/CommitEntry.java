package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A tagged commit listed in the branches view: its id and, once read, its commit info.
 */
public final class CommitEntry {
    private final CommitId id;
    @Nullable
    private final CommitInfo info;

    public CommitEntry(@NotNull CommitId id, @Nullable CommitInfo info) {
        this.id = id;
        this.info = info;
    }

    @NotNull
    public CommitId getId() {
        return id;
    }

    @Nullable
    public CommitInfo getInfo() {
        return info;
    }
}
