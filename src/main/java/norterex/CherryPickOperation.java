package norterex;

import java.io.IOException;
import java.util.List;

import org.eclipse.jgit.api.CherryPickResult;
import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.eclipse.jgit.lib.ObjectId;
import org.eclipse.jgit.lib.Repository;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Applies commits, in the given order, on top of a branch: the branch is checked out first when
 * it is not the current one. Stops at the first commit that does not apply cleanly, leaving the
 * repository in the cherry-picking state for the user to resolve.
 */
public final class CherryPickOperation extends GitOperation {
    @NotNull
    private final List commits;
    private final boolean checkoutBranch;
    private final boolean noCommit;
    @Nullable
    private final RefName branch;

    /**
     * @param commits        the {@link CommitData} of the commits, oldest first
     * @param checkoutBranch whether the branch is checked out first when it is not the current one
     * @param noCommit       whether the changes are only applied to the working tree
     */
    public CherryPickOperation(@NotNull GitEnvironment environment, @NotNull List commits, boolean checkoutBranch,
                               boolean noCommit, @Nullable RefName branch, @NotNull TagInfo settings,
                               @NotNull GitCommandFactory commandFactory, @NotNull ViewContext viewContext,
                               @NotNull RepositoryRef repositoryRef, @NotNull UiContext ui) {
        super(environment);
        this.commits = commits;
        this.checkoutBranch = checkoutBranch;
        this.noCommit = noCommit;
        this.branch = branch;
    }

    @Override
    @Nullable
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog,
                                      @NotNull CommitFilter filter) throws GitException {
        final Repository repository = env.getRepository().getRepository();
        try (Git git = Git.wrap(repository)) {
            if (checkoutBranch && branch != null && !branch.getName().equals(repository.getFullBranch())) {
                ctx.getProgressMonitor().log("Check out " + branch.getDisplayName());
                git.checkout().setName(branch.getShortName()).call();
            }
            for (Object item : commits) {
                final CommitData data = (CommitData) item;
                ctx.getProgressMonitor().log("Cherry-pick " + data.getName());
                final CherryPickResult result = git.cherryPick().include(ObjectId.fromString(data.getName()))
                        .setNoCommit(noCommit).call();
                if (result.getStatus() != CherryPickResult.CherryPickStatus.OK) {
                    throw new GitException("Cherry-pick of " + data.getName() + " stopped: " + result.getStatus());
                }
            }
        } catch (GitAPIException | IOException e) {
            throw new GitException(e.getMessage(), e);
        }
        return null;
    }
}
