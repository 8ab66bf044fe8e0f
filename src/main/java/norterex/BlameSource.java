package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The blame of a file as the Investigate view reads it: the blame table generated for a node
 * (where the blame started), with the blamed lines of each file version of its history.
 */
public final class BlameSource {
    @NotNull private final BlameCache node;
    @NotNull private final BlameTable table;

    public BlameSource(@NotNull BlameCache node, @NotNull BlameTable table) {
        this.node = node;
        this.table = table;
    }

    @NotNull
    public BlameCache getNode() {
        return node;
    }

    /** The blamed lines of the file version, null when the version is not part of this blame. */
    @Nullable
    public BlameVersion getBlameData(@NotNull CommitPath revision) {
        return table.find(revision);
    }

    @NotNull
    public BlameTable getTable() {
        return table;
    }

    /** Whether the blame generation finished for every version. */
    public boolean isComplete() {
        return table.isFinished();
    }
}
