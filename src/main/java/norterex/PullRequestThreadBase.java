package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The thread of a pull request read from a hosting server ({@link BitbucketPullRequestEntry},
 * {@link GitHubPullRequestEntry}, {@link GitLabMergeRequestEntry}): shown as a thread of its own
 * and at its source branch, a branch of the remote the repository was found by.
 */
abstract class PullRequestThreadBase<R extends HostingRepository> implements CommentNode {
    private final @NotNull PullRequestInfo pullRequest;
    private final @NotNull R repository;
    private final @NotNull RemoteName remote;
    private final @NotNull String label;
    private final @NotNull String changesUrl;

    /** label and changesUrl: how the server names the pull request and the web page of its changes. */
    PullRequestThreadBase(@NotNull PullRequestInfo pullRequest, @NotNull R repository, @NotNull RemoteName remote, @NotNull String label,
                          @NotNull String changesUrl) {
        this.pullRequest = pullRequest;
        this.repository = repository;
        this.remote = remote;
        this.label = label;
        this.changesUrl = changesUrl;
    }

    @NotNull
    public PullRequestInfo getPullRequest() {
        return pullRequest;
    }

    @NotNull
    @Override
    public CommentHeader getHeader() {
        return new CommentHeader() {
            @NotNull
            @Override
            public CommentOrder getKey() {
                return new CommentOrder(String.valueOf(pullRequest.getNumber()), 0, pullRequest.getNumber());
            }

            @Nullable
            @Override
            public String getLabel() {
                return label;
            }

            @NotNull
            @Override
            public RemoteLookup getSourceBranch() {
                return new RemoteLookup(remote, pullRequest.getBranchName());
            }

            @NotNull
            @Override
            public RefName getRefName() {
                return pullRequest.getRef();
            }

            @NotNull
            @Override
            public String getUrl() {
                return pullRequest.getReference();
            }

            @NotNull
            @Override
            public String getChangesUrl() {
                return changesUrl;
            }
        };
    }

    @NotNull
    @Override
    public CommentFlags getFlags() {
        return new CommentFlags(true, true);
    }

    @NotNull
    @Override
    public R getRoot() {
        return repository;
    }
}
