package norterex;

import java.util.List;
import java.util.concurrent.CompletableFuture;

import org.jetbrains.annotations.NotNull;

/**
 * Branch > Cherry-Pick: applies the changes of a commit (or a branch's tip) to the current branch
 * as a new commit. A conflict leaves the repository cherry-picking, for continue, skip and abort.
 */
final class CherryPickHandler extends RepositoryJobHandler {

    CherryPickHandler(@NotNull RefStore refStore, @NotNull ActionContext context) {
        super(context);
    }

    @Override
    protected boolean isEnabled(@NotNull RepoRoot repository) {
        return repository.hasWorkTree() && repository.getLayout() == RepositoryState2.NORMAL;
    }

    @Override
    protected void perform(@NotNull RepoRoot repository) {
        final List<String> branches = listBranches(repository, true);
        branches.remove(currentBranch(repository));
        open(createRefDialog("sgCherryPick", "Cherry-Pick", "Enter the commit to cherry-pick, or select a branch to take its last commit.",
                "", branches, false), revision -> cherryPick(repository, revision));
    }

    @NotNull
    CompletableFuture<OperationResult> cherryPick(@NotNull GitEnvironment root, @NotNull String revision) {
        return submit(root, "Cherry-Pick", (git, env) -> {
            GitJob.run(git, "cherry-pick", revision);
            return null;
        });
    }
}
