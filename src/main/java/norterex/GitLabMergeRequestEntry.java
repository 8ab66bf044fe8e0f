package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The thread of a merge request read from GitLab: shown as a thread of its own and at its source
 * branch, a branch of the remote the project was found by.
 */
final class GitLabMergeRequestEntry implements CommentEntry {
    private final @NotNull PullRequestEntry mergeRequest;
    private final @NotNull RepositoryRef project;
    private final @NotNull RemoteName remote;

    GitLabMergeRequestEntry(@NotNull PullRequestEntry mergeRequest, @NotNull RepositoryRef project, @NotNull RemoteName remote) {
        this.mergeRequest = mergeRequest;
        this.project = project;
        this.remote = remote;
    }

    @NotNull
    PullRequestEntry getMergeRequest() {
        return mergeRequest;
    }

    @NotNull
    @Override
    public CommentHeader getHeader() {
        return new CommentHeader() {
            @NotNull
            @Override
            public CommentOrder getKey() {
                return new CommentOrder(String.valueOf(mergeRequest.getNumber()), 0, mergeRequest.getNumber());
            }

            @Nullable
            @Override
            public String getLabel() {
                return "!" + mergeRequest.getNumber() + " " + mergeRequest.getTitle();
            }

            @NotNull
            @Override
            public RemoteLookup getSourceBranch() {
                return new RemoteLookup(remote, mergeRequest.getBranchName());
            }

            @NotNull
            @Override
            public RefName getRefName() {
                return mergeRequest.getRef();
            }

            @NotNull
            @Override
            public String getUrl() {
                return mergeRequest.getReference();
            }

            @NotNull
            @Override
            public String getChangesUrl() {
                return mergeRequest.getReference() + "/diffs";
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
    public RepositoryRef getRoot() {
        return project;
    }
}
