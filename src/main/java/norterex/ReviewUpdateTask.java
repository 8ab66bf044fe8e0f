package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Adds a review comment (the text in branch) at the commit, at a line (id) of a file when given, by
 * the repository's default identity, as a repository task.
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
        new ReviewDatabase(env).addEntry(ReviewAnchor.ofCommit(repository), path, branch, ReviewComment.attributes(identity, index, null));
    }
}
