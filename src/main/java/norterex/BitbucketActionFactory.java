/*
 * Turns each comment action into a CommentOperation that, when run, casts its repository to
 * BitbucketRepository and sends one request through that repository's BitbucketApi. Delete and
 * edit address the comment by commentPath, which adds the comment's key to the commit's comments
 * path from BitbucketCommentRequest. Reply and add are handed to BitbucketCommentRequest itself.
 * Resolve posts an approval of the thread's pull request. On Bitbucket Server, delete and edit
 * also carry the version the comment was read at.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * The comment operations of a Bitbucket provider (Cloud or Server), each a call of the REST API of
 * the repository the comment belongs to: delete, edit, reply, add, and approve a pull request
 * (what resolving its thread means on Bitbucket).
 */
class BitbucketActionFactory implements CommentOperationFactory {
    /**
     * Both are passed on to BitbucketCommentRequest when an add operation is built.
     */
    private final @NotNull HostingPreferences preferences;
    private final @NotNull AbstractHostingReviewProvider provider;

    BitbucketActionFactory(@NotNull HostingPreferences preferences, @NotNull AbstractHostingReviewProvider provider) {
        this.preferences = preferences;
        this.provider = provider;
    }

    @NotNull
    @Override
    public CommentOperation createDeleteOperation(@NotNull Comment comment, @NotNull ClientEnvironment environment,
                                                  @NotNull HostingRepository root, @NotNull DefaultActionFactory actionFactory,
                                                  @NotNull UiContext ui) {
        // The comment is cast when the operation is built, so a comment of another provider fails
        // here. The repository is cast only when the operation runs.
        final BitbucketComment bitbucketComment = (BitbucketComment) comment;
        return (env, repository, context, local, remotes, prompt, dialog, filter, target) -> {
            final BitbucketRepository bitbucket = (BitbucketRepository) repository;
            // DELETE sends no body. On Server the version goes into the query, e.g.
            // ".../comments/42?version=3". On Cloud version() returns "" and the URL ends with the
            // key.
            bitbucket.getApi().send("DELETE", commentPath(bitbucket, bitbucketComment) + version(bitbucket, bitbucketComment, "?"), null);
        };
    }

    @NotNull
    @Override
    public CommentOperation createEditOperation(@NotNull Comment comment, @NotNull String text) {
        final BitbucketComment bitbucketComment = (BitbucketComment) comment;
        return (env, repository, context, local, remotes, prompt, dialog, filter, target) -> {
            final BitbucketRepository bitbucket = (BitbucketRepository) repository;
            // The location and parent are null, so the body holds only the new text and the
            // comment keeps its place and thread.
            final JSONObject body = BitbucketCommentRequest.body(bitbucket.getKind(), text, null, null);
            if (bitbucket.getKind() == HostingProvider.BITBUCKET_SERVER) {
                // A comment on the commit as a whole has no version and sends 0.
                body.put("version", bitbucketComment instanceof BitbucketFileComment file ? file.getVersion() : 0);
            }
            bitbucket.getApi().send("PUT", commentPath(bitbucket, bitbucketComment), body);
        };
    }

    @NotNull
    @Override
    public CommentOperation createReplyOperation(@NotNull Comment comment, @NotNull String text) {
        final BitbucketComment parent = (BitbucketComment) comment;
        // The reply goes to the parent's commit and, for a file comment, to the same location. The
        // parent makes body() add parent.id.
        return new BitbucketCommentRequest(parent.getCommitId(), parent instanceof BitbucketFileComment file ? file.getLocation() : null, text, parent);
    }

    @NotNull
    @Override
    public CommentOperation createAddOperation(@NotNull CommitId commitId, @Nullable RepoPath path, @Nullable Integer line, @NotNull String text) {
        return new BitbucketCommentRequest(commitId, path != null ? new CommentLocation(path, line != null ? line : 0) : null, text, provider, preferences);
    }

    @NotNull
    @Override
    public CommentOperation createResolveOperation(@NotNull CommentNode thread) {
        // The thread must be a BitbucketPullRequestEntry. Its pull request is read once, when the
        // operation is built.
        final PullRequestInfo pullRequest = ((BitbucketPullRequestEntry) thread).getPullRequest();
        return (env, repository, context, local, remotes, prompt, dialog, filter, target) -> {
            final BitbucketRepository bitbucket = (BitbucketRepository) repository;
            // For example, pull request 7 is approved by a bodyless POST to the pull requests path
            // plus "/7/approve".
            bitbucket.getApi().send("POST", bitbucket.getPullRequestsPath() + "/" + pullRequest.getNumber() + "/approve", null);
        };
    }

    @NotNull
    static String commentPath(@NotNull BitbucketRepository repository, @NotNull BitbucketComment comment) {
        // For example, "<api path>/commits/<hash>/comments/42" on Server.
        return BitbucketCommentRequest.commentsPath(repository, comment.getCommitId()) + "/" + comment.getKey();
    }

    /** Bitbucket Server deletes only the version of a comment it was read in. */
    @NotNull
    static String version(@NotNull BitbucketRepository repository, @NotNull BitbucketComment comment, @NotNull String separator) {
        // The separator lets the caller choose "?" or "&", depending on whether the path already
        // has a query.
        return repository.getKind() == HostingProvider.BITBUCKET_SERVER
                ? separator + "version=" + (comment instanceof BitbucketFileComment file ? file.getVersion() : 0) : "";
    }
}
