package norterex;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.RebaseResult;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.jetbrains.annotations.NotNull;

/**
 * Rebases the current branch of a git-svn repository onto fetched SVN history with JGit, without
 * the git program: the local commits that follow the old SVN position are replayed onto the new one.
 */
public final class SvnRebaseDriver {
    @NotNull
    private final GitSvnRepository repository;
    @NotNull
    private final ProgressEventAdapter progress;

    public SvnRebaseDriver(@NotNull GitSvnRepository repository, @NotNull ProgressEventAdapter progress) {
        this.repository = repository;
        this.progress = progress;
    }

    /**
     * Replays the commits of the current branch that are not in to onto to; from, the old SVN
     * position, must exist. A stop on conflicts or another failure throws.
     */
    public void rebase(@NotNull RevisionArgument from, @NotNull RevisionArgument to) throws SvnException {
        resolve(from);
        final ObjectRef upstream = resolve(to);
        final RebaseResult result;
        try {
            result = Git.wrap(repository.getRepository()).rebase()
                    .setUpstream(upstream.getId())
                    .setProgressMonitor(progress)
                    .call();
        } catch (GitAPIException e) {
            throw new SvnException("Rebase onto " + to + " failed", e);
        }
        if (!result.getStatus().isSuccessful()) {
            throw new SvnException("Rebase onto " + to + " stopped: " + result.getStatus());
        }
    }

    @NotNull
    private ObjectRef resolve(@NotNull RevisionArgument revision) throws SvnException {
        final ObjectRef commit = repository.findCommit(revision.getRef(), true);
        if (commit == null) {
            throw new SvnException("Unknown revision " + revision);
        }
        return commit;
    }
}
