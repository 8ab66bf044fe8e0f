/*
 * Checks out a pull request branch through JGit, inside a GitOperation handed to the review host's
 * job runner with a job titled by the branch's short name. The checkout works on the client
 * environment's local repository.
 */
package norterex;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Checks out the branch of a pull request to review it.
 */
final class ReviewBranchSelector {
    private ReviewBranchSelector() {
    }

    static void select(@NotNull GitEnvironment environment, @NotNull RefName branch, @NotNull ReviewHost host,
                       @NotNull ReviewContext context) {
        host.getJobRunner().run(new GitOperation(environment) {
            @Override
            protected @Nullable OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env,
                                                        @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                                        @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
                try {
                    // setName gets the full name from getName, not the short one of the title;
                    // without setCreateBranch JGit only switches to an existing branch.
                    Git.wrap(env.getLocalRepository().getRepository()).checkout().setName(branch.getName()).call();
                } catch (GitAPIException e) {
                    // A JGit failure becomes a GitException with the same message.
                    throw new GitException(e.getMessage(), e);
                }
                return null;
            }
        }, new JobOptions("Check Out " + branch.getShortName()));
    }
}
