package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request thread of GitHub: the thread of its pull request.
 */
interface CommitReviewItem extends CommentNode {
    @NotNull
    PullRequestInfo getPullRequest();
}
