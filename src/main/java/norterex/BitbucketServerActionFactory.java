package norterex;

import java.io.IOException;

import org.eclipse.jgit.lib.Repository;
import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The comment operations of a Bitbucket Server provider: deleting a comment ({@link ApplyNodeTask})
 * and resolving a pull request thread, i.e. approving it ({@link NamedNodeTask}), run as review
 * tasks through the server's REST calls, after which the pull requests are read again; the other
 * operations are those of every Bitbucket provider.
 */
final class BitbucketServerActionFactory extends BitbucketActionFactory {
    private final @NotNull HostingPreferences context;
    private final @NotNull BitbucketServerRepoProvider provider;

    BitbucketServerActionFactory(@NotNull HostingPreferences context, @NotNull BitbucketServerRepoProvider provider) {
        super(context, provider);
        this.context = context;
        this.provider = provider;
    }

    @NotNull
    @Override
    public CommentOperation createDeleteOperation(@NotNull Comment comment, @NotNull ClientEnvironment environment,
                                                  @NotNull HostingRepository root, @NotNull DefaultActionFactory actionFactory,
                                                  @NotNull UiContext ui) {
        return new ApplyNodeTask(this, context, (BitbucketComment) comment).with(Calls::new, this::refresh, ui);
    }

    @NotNull
    @Override
    public CommentOperation createResolveOperation(@NotNull CommentNode thread) {
        return new NamedNodeTask((BitbucketCommentGroup) thread, null, context).with(Calls::new, this::refresh, provider.context.getUiContext());
    }

    private void refresh(@NotNull RepoKey scope) throws GitException {
        final HostingConfiguration model = provider.getConfiguration(scope.getRepository());
        if (model == null) {
            return;
        }
        try (Repository git = RepoConfig.openRepository(scope.getRepository().getPath(), FS.DETECTED)) {
            final java.util.Map<CommitId, ?> comments = model.getCommitComments();
            BitbucketPullRequests.load(model, git, comments != null ? comments.keySet() : java.util.Set.of(), provider.context.getSessionProvider());
        } catch (IOException e) {
            throw new GitException(e);
        }
    }

    /** The REST calls on a repository of a Bitbucket Server. */
    private static final class Calls implements BitbucketCommentVisitor {
        private final @NotNull BitbucketRepository repository;

        Calls(@NotNull BitbucketRepository repository) {
            this.repository = repository;
        }

        /** Deletes the comment. */
        @Override
        public void handleComment(@NotNull BitbucketComment comment) throws GitException {
            repository.getApi().send("DELETE", commentPath(repository, comment) + version(repository, comment, "?"), null);
        }

        /** Comments on the pull request. */
        @Override
        public void handleText(@NotNull String text, @Nullable CommentLocation location, @NotNull PullRequestInfo pullRequest) throws GitException {
            repository.getApi().send("POST", repository.getPullRequestsPath() + "/" + pullRequest.getNumber() + "/comments",
                    BitbucketCommentRequest.body(HostingProvider.BITBUCKET_SERVER, text, location, null));
        }

        /** Approves the pull request. */
        @Override
        public void handleThread(@NotNull PullRequestInfo pullRequest) throws GitException {
            repository.getApi().send("POST", repository.getPullRequestsPath() + "/" + pullRequest.getNumber() + "/approve", null);
        }
    }
}
