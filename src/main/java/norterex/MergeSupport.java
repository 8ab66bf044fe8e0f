package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.revwalk.RevWalk;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Helpers of the merge: whether HEAD can be fast-forwarded to a commit, and running a step while
 * a view shows it busy.
 */
final class MergeSupport {
    private MergeSupport() {
    }

    /** Whether HEAD has a commit that the commit contains, so that HEAD can just move to it. */
    static boolean isFastForwardable(@NotNull CommitId commit, @NotNull GitEnvironment env, @NotNull ClientFactory clientFactory,
                                     @NotNull CommitFilter filter) throws GitException {
        try (ClientEnvironment client = clientFactory.createClientEnvironment(env)) {
            final Repository repository = client.getRepository().getRepository();
            final ObjectId head = repository.resolve("HEAD");
            if (head == null) {
                return false;
            }
            try (RevWalk walk = new RevWalk(repository)) {
                return walk.isMergedInto(walk.parseCommit(head), walk.parseCommit(CommitIdConverter.toObjectId(commit)));
            }
        } catch (IOException e) {
            throw new GitException("Reading the commits failed.", e);
        }
    }

    /** Runs the step; owner, when given, shows the work under name as running meanwhile. */
    static void runWithProgress(@NotNull String name, @Nullable ProgressOwner owner, @NotNull UiContext uiContext, @NotNull Runnable step) {
        if (owner != null) {
            owner.begin(name);
        }
        try {
            step.run();
        } finally {
            if (owner != null) {
                owner.done();
            }
        }
    }
}
