/*
 * Pushes HEAD to Gerrit's refs/for/ namespace. The remote comes from the upstream pair, or else
 * the first listed remote. The user picks the target branch in a ref dialog. The chosen branch is
 * then pushed through submit.
 */
package norterex;

import java.util.concurrent.CompletableFuture;

import com.miratra.norterex.AppEnvironment;

import org.jetbrains.annotations.NotNull;

/**
 * Remote > Push to Gerrit: pushes HEAD for review, to refs/for/BRANCH of the upstream's remote (the
 * first remote when the branch tracks none).
 */
final class GerritPushHandler extends RepositoryJobHandler {

    GerritPushHandler(@NotNull AppEnvironment env, @NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        // Needs at least one remote, so the get(0) fallback in perform has an entry to read.
        return !isSvn(repository) && !listRemotes(repository).isEmpty();
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final String[] upstream = getUpstream(repository);
        // getUpstream gives the remote at [0] and its branch at [1]. For example, {"origin",
        // "main"} proposes "main" and pushes HEAD:refs/for/main to origin.
        final String remote = upstream != null ? upstream[0] : listRemotes(repository).get(0);
        final String current = currentBranch(repository);
        // The proposed branch is the upstream's branch, else the current branch, else an empty
        // string.
        open(createRefDialog("sgGerritPush", "Push to Gerrit", "Push HEAD to '" + remote + "' for review on the branch:",
                upstream != null ? upstream[1] : current != null ? current : "", listRefs(repository, "refs/heads/"), false),
                branch -> push(repository, remote, branch));
    }

    @NotNull
    CompletableFuture<OperationResult> push(@NotNull GitEnvironment root, @NotNull String remote, @NotNull String branch) {
        return submit(root, "Push to Gerrit", (git, env) -> {
            GitJob.run(git, "push", remote, "HEAD:refs/for/" + branch);
            return null;
        });
    }
}
