package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A commit of the blamed file's history while {@link BlameGenerator} builds the blame: its log
 * entry, its links to parent and child nodes, the task that diffs it and how far it got.
 */
final class BlameNode {
    @NotNull
    final CommitPath commitPath;
    @NotNull
    final LogEntry logEntry;
    final List<BlameNode> parents = new ArrayList<>();
    final List<BlameNode> children = new ArrayList<>();
    @Nullable
    BlameTask task;
    @Nullable
    NodeState state;

    BlameNode(@NotNull CommitPath commitPath, @NotNull LogEntry logEntry) {
        this.commitPath = commitPath;
        this.logEntry = logEntry;
    }

    @Override
    public String toString() {
        return commitPath.toString();
    }
}
