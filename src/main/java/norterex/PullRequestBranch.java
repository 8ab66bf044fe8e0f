package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A pull request of a hosting provider as an entry of the branch tree, named by its source branch
 * and linked to its thread.
 */
final class PullRequestBranch implements ReviewNode {
    private final @NotNull PullRequestInfo pullRequest;
    private final @NotNull String branchName;
    private final @NotNull RemoteInfo kind;
    private @Nullable ThreadRef thread;

    PullRequestBranch(@NotNull PullRequestInfo pullRequest, @NotNull String branchName, @NotNull RemoteInfo kind) {
        this.pullRequest = pullRequest;
        this.branchName = branchName;
        this.kind = kind;
    }

    /** Kept across rebuilds by the provider and the pull request's web page. */
    @NotNull
    @Override
    public Object getKey() {
        return kind.getName() + " " + pullRequest.getReference();
    }

    @NotNull
    @Override
    public PullRequestInfo getReview() {
        return pullRequest;
    }

    @Nullable
    @Override
    public ThreadRef getThread() {
        return thread;
    }

    @Override
    public void setThread(@Nullable ThreadRef thread) {
        this.thread = thread;
    }

    /** An open pull request has commits to compare; a closed one is merged or declined. */
    @Override
    public boolean hasChanges() {
        return !pullRequest.isClosed();
    }

    @Override
    public String toString() {
        return kind.getName() + " " + pullRequest + " (" + branchName + ")";
    }
}
