package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Marks a commit as the head of an open pull request of a Bitbucket provider, under the pull
 * request's ref.
 */
final class PullRequestAnnotation implements ReviewAnnotation {
    private final @NotNull RefName refName;
    private final @NotNull CommitId commitId;
    private final @NotNull AbstractHostingReviewProvider provider;

    PullRequestAnnotation(@NotNull RefName refName, @NotNull CommitId commitId, @NotNull AbstractHostingReviewProvider provider) {
        this.refName = refName;
        this.commitId = commitId;
        this.provider = provider;
    }

    @NotNull
    @Override
    public RefName getRefName() {
        return refName;
    }

    @NotNull
    public CommitId getCommitId() {
        return commitId;
    }

    @NotNull
    @Override
    public AbstractHostingReviewProvider getProvider() {
        return provider;
    }

    /** The pull request is open, so its head must not be rewritten. */
    @Override
    public boolean isActive() {
        return true;
    }
}
