/*
 * Deletes a list of review comments in one step: execute collects the review entry of each ref's
 * comment and removes them all with a single deleteEntries call on a review database built for the
 * operation's environment.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Deletes review comments from the review database.
 */
final class DeleteCommentsJob extends GitOperation {
    private final @NotNull List<CommentRef> refs;

    DeleteCommentsJob(@NotNull PullRequestReviewHandler handler, @NotNull GitEnvironment environment,
                      @NotNull UiContext uiContext, @NotNull List<CommentRef> refs) {
        super(environment);
        this.refs = refs;
    }

    @Override
    protected @Nullable OperationResult execute(@NotNull Labelled target, @NotNull ClientEnvironment env,
                                                @NotNull OperationContext ctx, @NotNull PromptPolicy prompt,
                                                @NotNull ProgressDialog dialog, @NotNull CommitFilter filter) {
        final List<ReviewEntry> entries = new ArrayList<>();
        for (CommentRef ref : refs) {
            entries.add(ref.getComment().getEntry());
        }
        // The message is singular only for exactly one ref; an empty list gets the plural text
        // too.
        new ReviewDatabase(env).deleteEntries(entries, refs.size() == 1 ? "Delete comment." : "Delete comments.");
        return null;
    }
}
