package norterex;

import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Looks up the merge requests of a GitLab state: the thread of the merge request a commit heads,
 * and the merge request of a thread.
 */
final class RepoState {
    private RepoState() {
    }

    /** The thread of the merge request whose head is the commit, null when none is. */
    @Nullable
    static CommentEntry findEntry(@NotNull CommitId commitId, @NotNull HostingConfiguration state) {
        final Object mergeRequest = state.getPullRequests().get(commitId);
        final Set<CommentNode> threads = state.getThreads();
        if (mergeRequest == null || threads == null) {
            return null;
        }
        for (CommentNode thread : threads) {
            if (thread instanceof GitLabMergeRequestEntry entry && entry.getPullRequest() == mergeRequest) {
                return entry;
            }
        }
        return null;
    }

    /** The merge request of the thread as the state has it now, null without a state or when it is gone. */
    @Nullable
    static PullRequestEntry findEntry(@NotNull CommentEntry thread, @Nullable HostingConfiguration state) {
        if (state == null) {
            return null;
        }
        final RefName ref = thread.getHeader().getRefName();
        for (Object mergeRequest : state.getPullRequests().values()) {
            if (((PullRequestEntry) mergeRequest).getRef().equals(ref)) {
                return (PullRequestEntry) mergeRequest;
            }
        }
        return null;
    }
}
