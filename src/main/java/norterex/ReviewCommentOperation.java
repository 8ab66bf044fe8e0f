package norterex;

import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A background job on the review database of a repository.
 */
final class ReviewCommentOperation extends GitOperation {
    private final @NotNull Consumer<ReviewDatabase> change;

    ReviewCommentOperation(@NotNull GitEnvironment root, @NotNull Consumer<ReviewDatabase> change) {
        super(root);
        this.change = change;
    }

    /**
     * Queues adding a comment by the repository's default identity at the commit, optionally at a
     * line of a file, optionally in reply to another comment.
     */
    static void post(@NotNull ReviewHost host, @NotNull GitEnvironment environment, @NotNull CommitId commitId,
                     @Nullable RepoPath path, @Nullable Integer line, @Nullable ReviewId parent, @NotNull String text) {
        host.getJobRunner().run(new ReviewCommentOperation(environment, database -> {
            final Identity author = database.getRepoProvider().getLocalRepo().getDefaultIdentity();
            database.addEntry(ReviewAnchor.ofCommit(commitId), path, text, ReviewComment.attributes(author, line, parent));
        }), new JobOptions("Add Comment"));
    }

    @Override
    protected @Nullable OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env,
                                                @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                                @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
        change.accept(new ReviewDatabase(env));
        return null;
    }
}
