package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The thread of a merge request read from GitLab: shown as a thread of its own and at its source
 * branch, a branch of the remote the project was found by.
 */
final class GitLabMergeRequestEntry extends PullRequestThreadBase<RepositoryRef> implements CommentEntry {
    GitLabMergeRequestEntry(@NotNull PullRequestEntry mergeRequest, @NotNull RepositoryRef project, @NotNull RemoteName remote) {
        super(mergeRequest, project, remote, "!" + mergeRequest.getNumber() + " " + mergeRequest.getTitle(), mergeRequest.getReference() + "/diffs");
    }
}
