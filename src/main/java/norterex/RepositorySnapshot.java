package norterex;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;

/**
 * Taken before a command that rewrites history (a rebase) and restored after it: the git-svn
 * view of the repository caches refs and commits, so after the rewrite it is reopened to match
 * the repository again.
 */
public final class RepositorySnapshot {
    private final GitEnvironment root;
    private final GitSvnRepository svnRepository;
    private final boolean svnLinked;

    private RepositorySnapshot(@NotNull GitEnvironment root, @NotNull GitSvnRepository svnRepository, boolean svnLinked) {
        this.root = root;
        this.svnRepository = svnRepository;
        this.svnLinked = svnLinked;
    }

    @NotNull
    public static RepositorySnapshot capture(@NotNull GitEnvironment root, @NotNull FS fileSystem, @NotNull GitSvnRepository svnRepository,
                                             @NotNull GitContext context, @NotNull FileOps executor) {
        return new RepositorySnapshot(root, svnRepository, svnRepository.hasRemotes());
    }

    /** Brings the git-svn view up to date with the rewritten history; progress runs to done. */
    public void restore(@NotNull ProgressMonitor2 feedback, @NotNull ProgressDialog progress) {
        if (svnLinked) {
            feedback.log("Reloading the Subversion metadata of " + root.getPath());
            svnRepository.reopenRepository();
        }
        progress.setProgress(1, 1);
    }
}
