/*
 * Implements push and fetch for a local repository with JGit; the repository comes from a supplier
 * that is asked again on each call. Push sends all ref specs in one JGit push and checks each
 * remote update of each result, reporting unsuccessful ones to the log and the monitor and
 * returning whether any occurred. Fetch converts the specs in the same way through toRefSpecs. A
 * JGit failure becomes a GitException or, for a fetch without failOnMissing, only a monitor
 * warning.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Supplier;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.transport.PushResult;
import org.eclipse.jgit.transport.RefSpec;
import org.eclipse.jgit.transport.RemoteRefUpdate;
import org.jetbrains.annotations.NotNull;

/**
 * {@link RepoProvider} of a client environment: pushes and fetches with JGit over the remote's
 * configured URL.
 */
public final class RepoProviderAdapter implements RepoProvider {
    private static final @NotNull Logger2 LOG = LogFactory.getLogger("norterex.review");

    private final @NotNull Supplier<RepoConfig> localRepo;

    public RepoProviderAdapter(@NotNull ClientEnvironment env) {
        // The method reference keeps the environment and calls getLocalRepository on every get, so
        // each push and fetch sees the environment's repository as it is at that moment.
        this.localRepo = env::getLocalRepository;
    }

    /** For a repository opened without a client environment. */
    RepoProviderAdapter(@NotNull RepoConfig repo) {
        this.localRepo = () -> repo;
    }

    @Override
    public @NotNull RepoConfig getLocalRepo() {
        return localRepo.get();
    }

    @Override
    public boolean push(@NotNull RemoteName remote, @NotNull List<RefSpecPair> refSpecs, boolean force,
                        @NotNull ProgressMonitor2 monitor, @NotNull ProgressDialog progress) throws GitException {
        try {
            boolean failed = false;
            for (PushResult result : Git.wrap(getLocalRepo().getRepository()).push()
                    .setRemote(remote.getName()).setRefSpecs(toRefSpecs(refSpecs)).setForce(force).call()) {
                for (RemoteRefUpdate update : result.getRemoteUpdates()) {
                    final RemoteRefUpdate.Status status = update.getStatus();
                    // OK, UP_TO_DATE and NON_EXISTING count as success. Any other status, such as
                    // a rejection, marks the push failed, but the loop goes on so that every
                    // failed update is reported.
                    if (status != RemoteRefUpdate.Status.OK && status != RemoteRefUpdate.Status.UP_TO_DATE
                            && status != RemoteRefUpdate.Status.NON_EXISTING) {
                        LOG.warn("Push of " + update.getRemoteName() + " to " + remote + " failed: " + status);
                        monitor.warning("Push of " + update.getRemoteName() + " failed: " + status);
                        failed = true;
                    }
                }
            }
            return failed;
        }
        catch (GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
    }

    @Override
    public void fetch(@NotNull RemoteName remote, @NotNull List<RefSpecPair> refSpecs, boolean removeDeletedRefs,
                      boolean failOnMissing, @NotNull ProgressMonitor2 monitor, @NotNull ProgressDialog progress)
            throws GitException {
        try {
            Git.wrap(getLocalRepo().getRepository()).fetch().setRemote(remote.getName())
                    .setRefSpecs(toRefSpecs(refSpecs)).setRemoveDeletedRefs(removeDeletedRefs).call();
        }
        catch (GitAPIException e) {
            if (failOnMissing) {
                // With failOnMissing, the JGit error is rethrown whatever its cause, not only for
                // a missing ref; otherwise the fetch ends with just a monitor warning.
                throw new GitException(e.getMessage(), e);
            }
            monitor.warning(e.getMessage());
        }
    }

    private static List<RefSpec> toRefSpecs(@NotNull List<RefSpecPair> refSpecs) {
        final List<RefSpec> result = new ArrayList<>();
        for (RefSpecPair spec : refSpecs) {
            result.add(spec.getRefSpec());
        }
        return result;
    }
}
