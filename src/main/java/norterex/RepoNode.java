/*
 * A repository path item that pairs a scanned repository with a path.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

public final class RepoNode extends RepoPathItem implements RepoItem {
    public RepoNode(@NotNull ScannedRepo repo, @NotNull RepoPath path) {
        super(repo, path);
    }
}
