package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Runs a BranchUpdater update for one branch as a repository task.
 */
final class ReviewUpdateTask extends RepositoryJob {
    private final CommitId repository;
    private final Integer index;
    private final RepoPath path;
    private final String branch;

    /**
     * id and path may be null and are passed to the updater unchanged.
     */
    public ReviewUpdateTask(@NotNull CommitId repository, @Nullable Integer id, @Nullable RepoPath path, @NotNull String branch, @NotNull GitEnvironment env, @NotNull UiContext ui) {
        super(env, ui);

        this.repository = repository;
        this.index = id;
        this.path = path;
        this.branch = branch;
    }

    @Override
    protected void execute(@NotNull ClientEnvironment env, @NotNull Identity identity, @NotNull OperationContext operation, @NotNull PromptPolicy prompt, @NotNull ProgressDialog progress, @NotNull CommitFilter filter, @NotNull UiContext ui) throws GitException {
        BranchUpdater updater = new BranchUpdater(env);
        updater.update(repository, path, index, branch, identity);
    }
}
