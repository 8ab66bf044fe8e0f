package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up what a path is in the tree of a commit.
 */
public final class TreeLookup {
    private TreeLookup() {
    }

    /**
     * The type of path at commitId, or at HEAD when commitId is null; null when there is no such
     * commit (an unborn HEAD).
     */
    @Nullable
    public static FileType find(@NotNull RepoConfig repoConfig, @NotNull RepoPath path, @Nullable CommitId commitId) {
        RefCommits refCommits = new RefCommits(repoConfig.getRepository());
        if (commitId == null) {
            commitId = refCommits.headCommitId();
            if (commitId == null) {
                commitId = RefCommits.resolveHead(refCommits);
                if (commitId == null) {
                    return null;
                }
            }
        }
        return new JGitFiles(refCommits).getFileType(path, TreeRef.ofCommit(commitId));
    }
}
