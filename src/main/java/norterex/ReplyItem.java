/*
 * Holds one reply together with its pull request and render context for a review list, and writes
 * any reply as text through a message sink.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A reply to a pull request.
 */
public final class ReplyItem implements ReviewItem {
    private final @NotNull ReviewReply reply;
    private final @NotNull PullRequest pullRequest;
    private final @NotNull RenderContext ctx;

    public ReplyItem(@NotNull ReviewReply reply, @NotNull PullRequest pullRequest, @NotNull RenderContext ctx) {
        this.reply = reply;
        this.pullRequest = pullRequest;
        this.ctx = ctx;
    }

    public @NotNull ReviewReply getReply() {
        return reply;
    }

    public @NotNull PullRequest getPullRequest() {
        return pullRequest;
    }

    /** "name: text" of the reply. */
    public static void render(@NotNull ReviewReply reply, @NotNull MessageSink sink, @NotNull RenderContext ctx) {
        // Only the author name goes in as emphasis; for example, an author named Dev with the text
        // ok gives Dev: ok.
        sink.appendEmphasis(reply.getAuthor().getName());
        sink.append(": " + reply.getText());
    }
}
