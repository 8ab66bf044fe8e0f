/*
 * Opens the git directory found from a repository path with JGit, reads the tracking settings of a
 * local branch and turns them into a remote branch name. Any other ref, an incomplete setting, a
 * branch tracking a local branch, or an unreadable config gives null. flowConfig and refs are not
 * consulted.
 */
package norterex;

import java.io.IOException;
import java.nio.file.Path;

import org.eclipse.jgit.lib.BranchConfig;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.storage.file.FileRepositoryBuilder;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Finds the branch a local branch tracks from the repository's config (branch.NAME.remote and
 * branch.NAME.merge), for the top-level repositories a window shows.
 */
final class ConfigTrackingResolver implements TrackingRefResolver {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.upstream");

    @Nullable
    @Override
    public RefName resolve(@NotNull Path path, @NotNull RefName ref, @Nullable GitFlowConfig flowConfig, @NotNull RefDatabase refs) {
        // Only local branches have branch.NAME settings, so a remote branch or tag has nothing to
        // look up.
        if (!ref.isLocalBranch()) {
            return null;
        }
        // setMustExist makes build throw when no git directory is found, which lands in the catch
        // below; try-with-resources closes the repository after the lookup.
        try (Repository repository = new FileRepositoryBuilder().findGitDir(path.toFile()).setMustExist(true).build()) {
            final BranchConfig config = new BranchConfig(repository.getConfig(), ref.getShortName());
            final String remote = config.getRemote();
            final String merge = config.getMerge();
            // A remote of "." means the branch tracks another local branch. Example: remote origin
            // with merge refs/heads/main passes origin and main.
            if (remote == null || merge == null || ".".equals(remote)) {
                return null;
            }
            return RefName.remoteBranch(remote, Repository.shortenRefName(merge));
        } catch (IOException e) {
            // A read failure is logged and treated as no upstream, so callers never see the
            // exception.
            LOG.warn("Could not read the config of " + path + ": " + e.getMessage());
            return null;
        }
    }

    /** The window shows top-level repositories. */
    @Override
    public int depthOf(@NotNull Path path) {
        return 0;
    }
}
