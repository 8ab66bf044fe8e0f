package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A chain of primary-parent commits {@link BlameGenerator} diffs in one go: it starts at
 * commitPath, was queued by the merge fromNode (null for the file's newest version), and ends at
 * joinNode, the first node another task owns.
 */
final class BlameTask {
    @NotNull
    final CommitPath commitPath;
    @Nullable
    final BlameNode fromNode;
    @Nullable
    CommitPath rootPath;
    @Nullable
    BlameNode joinNode;
    final List<BlameNode> chain = new ArrayList<>();

    BlameTask(@NotNull CommitPath commitPath, @Nullable BlameNode fromNode) {
        this.commitPath = commitPath;
        this.fromNode = fromNode;
    }
}
