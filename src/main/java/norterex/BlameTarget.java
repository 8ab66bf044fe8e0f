package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What to blame: the node a blame starts from (its cache) and the file revision in it.
 */
public record BlameTarget(@NotNull BlameCache node, @NotNull CommitPath revision) {

    @NotNull
    public BlameCache getNode() {
        return node;
    }

    @NotNull
    public CommitPath getRevision() {
        return revision;
    }
}
