/*
 * Holds a commit, an optional location, the text and an optional parent, and when run sends one
 * POST of body() to commentsPath(). body and object are static so that edit operations and pull
 * request creation reuse them to build their JSON.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;

/**
 * Posts a comment on a commit, or on a line of one of its files, to the chosen Bitbucket
 * repository (Cloud: {@code commit/<hash>/comments}, Server: {@code commits/<hash>/comments}); with
 * a parent it answers that comment.
 */
final class BitbucketCommentRequest implements CommentOperation {
    private final @NotNull CommitId commitId;
    private final @Nullable CommentLocation location;
    private final @NotNull String text;
    private final @Nullable BitbucketComment parent;

    /**
     * A new comment has no parent, so its body carries no parent.id.
     */
    BitbucketCommentRequest(@NotNull CommitId commitId, @Nullable CommentLocation location, @NotNull String text,
                            @NotNull AbstractHostingReviewProvider provider, @NotNull HostingPreferences preferences) {
        this(commitId, location, text, (BitbucketComment) null);
    }

    BitbucketCommentRequest(@NotNull CommitId commitId, @Nullable CommentLocation location, @NotNull String text,
                            @Nullable BitbucketComment parent) {
        this.commitId = commitId;
        this.location = location;
        this.text = text;
        this.parent = parent;
    }

    @Override
    public void run(@NotNull ClientEnvironment environment, @NotNull HostingRepository root, @NotNull OperationContext context,
                    @NotNull RepoConfig localRepository, @NotNull RemoteTracking remoteSettings, @NotNull PromptPolicy prompt,
                    @NotNull ProgressDialog dialog, @NotNull CommitFilter filter, @NotNull Labelled target) throws GitException {
        // The kind read from the repository picks the JSON shape.
        final BitbucketRepository repository = (BitbucketRepository) root;
        repository.getApi().send("POST", commentsPath(repository, commitId), body(repository.getKind(), text, location, parent));
    }

    /** The comments of a commit in the repository's REST API. */
    @NotNull
    static String commentsPath(@NotNull BitbucketRepository repository, @NotNull CommitId commitId) {
        // Cloud uses the singular "commit", Server "commits", e.g. "<api
        // path>/commit/abc123/comments".
        return repository.getApiPath() + (repository.getKind() == HostingProvider.BITBUCKET ? "/commit/" : "/commits/") + commitId.getHash() + "/comments";
    }

    /** A comment as Cloud (content.raw, inline, parent.id) or Server (text, anchor, parent.id) takes it. */
    @NotNull
    static JSONObject body(@NotNull HostingProvider kind, @NotNull String text, @Nullable CommentLocation location, @Nullable BitbucketComment parent) {
        final JSONObject body = new JSONObject();
        // Only BITBUCKET gets the Cloud shape. Any other kind gets the Server shape.
        if (kind == HostingProvider.BITBUCKET) {
            body.put("content", object("raw", text));
            if (location != null) {
                final JSONObject inline = object("path", location.getPath().getPath());
                if (location.getLine() > 0) {
                    inline.put("to", location.getLine());
                }
                body.put("inline", inline);
            }
        } else {
            body.put("text", text);
            if (location != null) {
                final JSONObject anchor = object("path", location.getPath().getPath());
                if (location.getLine() > 0) {
                    anchor.put("line", location.getLine());
                    // A Server line anchor always carries lineType ADDED, marking the line as an
                    // added line of the diff.
                    anchor.put("lineType", "ADDED");
                }
                body.put("anchor", anchor);
            }
        }
        if (parent != null) {
            // Both kinds take the parent's key under parent.id, as the server gave it.
            body.put("parent", object("id", parent.getKey()));
        }
        return body;
    }

    @NotNull
    static JSONObject object(@NotNull String key, @NotNull Object value) {
        final JSONObject object = new JSONObject();
        object.put(key, value);
        return object;
    }
}
