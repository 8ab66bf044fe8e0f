/*
 * Builds GitHub comment operations that do nothing when created: each returns a lambda that, once
 * run, opens a pull-request session for the target repository and calls one session method on it.
 * Edit and delete act on a comment's id, while reply and add post commit comments. Resolving a
 * thread approves its pull request.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The operations on GitHub comments: each connects to the comment's repository with its account
 * and sends the change. GitHub's commit comments have no threads: a reply is a new comment on the
 * same commit. Resolving a pull request's thread approves the pull request (a review with event
 * APPROVE).
 */
final class GitHubActionFactory implements CommentOperationFactory {
    private final @NotNull HostingPreferences preferences;
    private final @NotNull GitHubRepository provider;

    GitHubActionFactory(@NotNull HostingPreferences preferences, @NotNull GitHubRepository provider) {
        this.preferences = preferences;
        this.provider = provider;
    }

    @NotNull
    @Override
    public CommentOperation createDeleteOperation(@NotNull Comment comment, @NotNull ClientEnvironment environment, @NotNull HostingRepository root,
                                                  @NotNull DefaultActionFactory actionFactory, @NotNull UiContext ui) {
        // The lambda uses the environment and repository given when it runs, not the ones passed
        // here. The comment must be a RepoComment, or the cast fails only once the operation runs.
        return (env, repository, context, local, remotes, prompt, dialog, filter, target) ->
                session(env, repository, target).deleteComment(((RepoComment) comment).getCommentId());
    }

    @NotNull
    @Override
    public CommentOperation createEditOperation(@NotNull Comment comment, @NotNull String text) {
        return (env, repository, context, local, remotes, prompt, dialog, filter, target) ->
                session(env, repository, target).editComment(((RepoComment) comment).getCommentId(), text);
    }

    @NotNull
    @Override
    public CommentOperation createReplyOperation(@NotNull Comment comment, @NotNull String text) {
        // A reply posts a fresh comment on the same commit as the comment, with no file or line.
        return (env, repository, context, local, remotes, prompt, dialog, filter, target) ->
                session(env, repository, target).addCommitComment(((RepoComment) comment).getCommitId(), null, null, null, text);
    }

    @NotNull
    @Override
    public CommentOperation createAddOperation(@NotNull CommitId commitId, @Nullable RepoPath path, @Nullable Integer line, @NotNull String text) {
        return (env, repository, context, local, remotes, prompt, dialog, filter, target) ->
                session(env, repository, target).addCommitComment(commitId, path, null, line, text);
    }

    @NotNull
    @Override
    public CommentOperation createResolveOperation(@NotNull CommentNode thread) {
        // The thread is cast and its pull request read now, when the operation is created, so a
        // thread of another type fails here rather than when the operation runs.
        final PullRequestInfo pullRequest = ((GitHubPullRequestEntry) thread).getPullRequest();
        return (env, repository, context, local, remotes, prompt, dialog, filter, target) ->
                session(env, repository, target).approve(pullRequest);
    }

    @NotNull
    private PullRequestSession session(@NotNull ClientEnvironment environment, @NotNull HostingRepository repository, @NotNull Labelled target)
            throws GitException {
        // The repository must be a GitHubRepoRef. A new connection and session are made on every
        // run.
        return GitHubRepoFactory.connect(true, preferences, environment, (GitHubRepoRef) repository, target).getSession();
    }
}
