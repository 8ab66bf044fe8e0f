package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The thread of a pull request read from Bitbucket: shown as a thread of its own and at its source
 * branch, a branch of the remote the repository was found by.
 */
class BitbucketPullRequestEntry implements CommentNode {
    private final @NotNull PullRequestInfo pullRequest;
    private final @NotNull BitbucketRepository repository;
    private final @NotNull RemoteName remote;

    BitbucketPullRequestEntry(@NotNull PullRequestInfo pullRequest, @NotNull BitbucketRepository repository, @NotNull RemoteName remote) {
        this.pullRequest = pullRequest;
        this.repository = repository;
        this.remote = remote;
    }

    @NotNull
    PullRequestInfo getPullRequest() {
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
                return pullRequest.toString();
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
                return pullRequest.getReference().replaceAll("/+(overview)?$", "") + "/diff";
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
    public BitbucketRepository getRoot() {
        return repository;
    }
}
