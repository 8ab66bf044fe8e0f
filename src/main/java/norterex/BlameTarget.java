package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What to blame: a repository node and the file revision in it.
 */
public record BlameTarget(@NotNull RepoNode node, @NotNull CommitPath revision) {

    @NotNull
    public RepoNode getNode() {
        return node;
    }

    @NotNull
    public CommitPath getRevision() {
        return revision;
    }
}
