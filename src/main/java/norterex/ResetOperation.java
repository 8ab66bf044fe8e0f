/*
 * Resets HEAD through JGit instead of a git process: execute logs the mode and the target hash to
 * the progress monitor, then calls JGit's reset with the ResetType of the mode and the commit hash
 * as ref. A GitAPIException is rewrapped as a GitException with the same message, so callers see
 * one failure type. The operation returns no result.
 */
package norterex;

import org.eclipse.jgit.api.Git;
import org.eclipse.jgit.api.errors.GitAPIException;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Resets HEAD (the current branch, or the detached HEAD) to a commit.
 */
public final class ResetOperation extends GitOperation {
    private final boolean updateSubmodules;
    @NotNull
    private final CommitId commit;
    @NotNull
    private final ResetMode mode;
    private final boolean refresh;

    /**
     * @param updateSubmodules whether submodules are reset too (not done by this operation)
     * @param refresh          whether the log shows the new state afterwards
     */
    public ResetOperation(boolean updateSubmodules, @NotNull GitEnvironment environment, @NotNull CommitId commit,
                          @NotNull ResetMode mode, boolean refresh, @NotNull TagInfo settings,
                          @NotNull GitCommandFactory commandFactory, @NotNull ViewContext viewContext, @NotNull UiContext ui) {
        super(environment);
        this.updateSubmodules = updateSubmodules;
        this.commit = commit;
        this.mode = mode;
        this.refresh = refresh;
    }

    @Override
    @Nullable
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog,
                                      @NotNull CommitFilter filter) throws GitException {
        // The text shows JGit's type name, e.g. "Reset HEAD (MIXED) to <hash>" for
        // ResetMode.DEFAULT.
        ctx.getProgressMonitor().log("Reset HEAD (" + mode.getType() + ") to " + commit.getHash());
        try {
            // The full hash is given as ref, so JGit needs no branch lookup; the repository is
            // only wrapped here, not opened.
            Git.wrap(env.getRepository().getRepository()).reset().setMode(mode.getType()).setRef(commit.getHash()).call();
        } catch (GitAPIException e) {
            throw new GitException(e.getMessage(), e);
        }
        return null;
    }
}
