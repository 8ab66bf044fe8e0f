/*
 * Moves a named ref to a given commit through JGit's RefUpdate, forcing the move so it may also
 * rewind or jump sideways, and turns any refused or failed update into a GitException. The step is
 * logged to the context's progress monitor before the update is tried, and the operation returns
 * no result.
 */
package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.RefUpdate;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Sets a ref (not the checked-out branch) to another commit, as `git update-ref` does.
 */
public final class UpdateRefOperation extends GitOperation {
    @NotNull
    private final RefName ref;
    @NotNull
    private final CommitId commit;

    public UpdateRefOperation(@NotNull RefName ref, @NotNull CommitId commit, @NotNull GitEnvironment environment) {
        super(environment);
        this.ref = ref;
        this.commit = commit;
    }

    @Override
    @Nullable
    protected OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env, @NotNull OperationContext ctx,
                                      @NotNull PromptPolicy prompt, @NotNull ProgressDialog dialog,
                                      @NotNull CommitFilter filter) throws GitException {
        ctx.getProgressMonitor().log("Update ref " + ref.getName() + " to " + commit.getHash());
        try {
            final RefUpdate update = env.getRepository().getRepository().updateRef(ref.getName());
            update.setNewObjectId(CommitIdConverter.toObjectId(commit));
            update.setRefLogMessage("update-ref: moved to " + commit.getHash(), false);
            // Without force, a move that is not a fast-forward would come back as REJECTED.
            update.setForceUpdate(true);
            final RefUpdate.Result result = update.update();
            // Forced, new, unchanged and fast-forward moves count as success; any other result,
            // such as a lock failure, aborts.
            if (result != RefUpdate.Result.FORCED && result != RefUpdate.Result.NEW
                    && result != RefUpdate.Result.NO_CHANGE && result != RefUpdate.Result.FAST_FORWARD) {
                throw new GitException("Cannot update " + ref.getName() + ": " + result);
            }
        } catch (IOException e) {
            throw new GitException(e);
        }
        return null;
    }
}
