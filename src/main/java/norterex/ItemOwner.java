package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The operations on GitLab comments. GitLab keeps comments on commits without threads: a reply is
 * a new comment on the same commit; a comment is edited ({@link GitLabPostVisitor}) and deleted
 * ({@link GitLabLinkVisitor}) at its address. Resolving a merge request's thread approves the merge
 * request.
 */
final class ItemOwner implements CommentOperationFactory {
    private final @NotNull HostingPreferences settings;
    private final @NotNull GitLabVcsSupport owner;

    ItemOwner(@NotNull HostingPreferences settings, @NotNull GitLabVcsSupport owner) {
        this.settings = settings;
        this.owner = owner;
    }

    @NotNull
    @Override
    public CommentOperation createDeleteOperation(@NotNull Comment comment, @NotNull ClientEnvironment environment, @NotNull HostingRepository root,
                                                  @NotNull DefaultActionFactory actionFactory, @NotNull UiContext ui) {
        return new GitLabLinkVisitor(this, settings, (ReviewItem) comment).with(account -> new Calls(owner.getHttpClients(), account), ui);
    }

    @NotNull
    @Override
    public CommentOperation createEditOperation(@NotNull Comment comment, @NotNull String text) {
        return new GitLabPostVisitor(this, settings, (ReviewItem) comment, text).with(account -> new Calls(owner.getHttpClients(), account),
                owner.context.getUiContext());
    }

    @NotNull
    @Override
    public CommentOperation createReplyOperation(@NotNull Comment comment, @NotNull String text) {
        return new CommentTarget(owner, settings, ((GitLabComment) comment).getCommitId(), null, text);
    }

    @NotNull
    @Override
    public CommentOperation createAddOperation(@NotNull CommitId commitId, @Nullable RepoPath path, @Nullable Integer line, @NotNull String text) {
        return new CommentTarget(owner, settings, commitId, path, line, text);
    }

    @NotNull
    @Override
    public CommentOperation createResolveOperation(@NotNull CommentNode thread) {
        final PullRequestInfo mergeRequest = ((GitLabMergeRequestEntry) thread).getPullRequest();
        return (environment, root, context, local, remotes, prompt, dialog, filter, target) -> owner.getHttpClients().send(CommentTarget.account(
                environment, root, settings), "POST", HttpClientPool.project(root) + "/merge_requests/" + mergeRequest.getNumber() + "/approve", null);
    }

    /** The REST calls on the comments of a GitLab account. */
    private record Calls(@NotNull HttpClientPool clients, @NotNull RemoteRepo account) implements Sink {
        /** Deletes the comment. */
        @Override
        public void accept(@NotNull ReviewItem item) throws GitException {
            clients.send(account, "DELETE", ((CommitItem) item).getUrl(), null);
        }

        /** Replaces the text of the comment at the address. */
        @Override
        public void accept(@NotNull String title, @NotNull String url, @NotNull String text) throws GitException {
            clients.send(account, "PUT", url, java.util.Map.of("note", text));
        }
    }
}
