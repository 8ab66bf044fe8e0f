/*
 * Holds one pull request for display with its reply items and render context; the pull request and
 * the reply list can be replaced in place, while the context stays fixed.
 */
package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * A pull request in the "Pull Requests" tab, with its replies.
 */
public final class PullRequestItem implements ReviewItem {
    private @NotNull PullRequest pullRequest;
    private final @NotNull RenderContext ctx;
    private @NotNull List<ReplyItem> replies = new ArrayList<>();

    public PullRequestItem(@NotNull PullRequest pullRequest, @NotNull RenderContext ctx) {
        this.pullRequest = pullRequest;
        this.ctx = ctx;
    }

    public @NotNull PullRequest getPullRequest() {
        return pullRequest;
    }

    public void update(@NotNull PullRequest pullRequest) {
        this.pullRequest = pullRequest;
    }

    public @NotNull List<ReplyItem> getReplies() {
        // Callers get a read-only view of the current list; setReplies stores the caller's list
        // itself, not a copy.
        return Collections.unmodifiableList(replies);
    }

    public void setReplies(@NotNull List<ReplyItem> replies) {
        this.replies = replies;
    }

    public @NotNull RenderContext getRenderContext() {
        return ctx;
    }
}
