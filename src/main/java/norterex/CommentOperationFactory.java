/*
 * Each method only builds a CommentOperation; the change is carried out when something calls that
 * operation's run, as CommentRequest does in a background job.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Creates a provider's operations on comments.
 */
public interface CommentOperationFactory {
    @NotNull
    CommentOperation createDeleteOperation(@NotNull Comment comment, @NotNull ClientEnvironment environment,
                                           @NotNull HostingRepository root, @NotNull DefaultActionFactory actionFactory,
                                           @NotNull UiContext ui);

    @NotNull
    CommentOperation createEditOperation(@NotNull Comment comment, @NotNull String text);

    @NotNull
    CommentOperation createReplyOperation(@NotNull Comment comment, @NotNull String text);

    /**
     * In CommentTarget, which takes the same values, a null path posts on the commit as a whole
     * without a line type, and a null line leaves the line field out.
     */
    @NotNull
    CommentOperation createAddOperation(@NotNull CommitId commitId, @Nullable RepoPath path, @Nullable Integer line,
                                        @NotNull String text);

    /** Marks the pull request thread resolved. */
    @NotNull
    CommentOperation createResolveOperation(@NotNull CommentNode thread);
}
