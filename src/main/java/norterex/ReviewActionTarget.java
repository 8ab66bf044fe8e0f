package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * What a log window's review actions act on: the pull request review handler of the window.
 */
public final class ReviewActionTarget {
    @NotNull
    private final PullRequestReviewHandler reviewHandler;

    public ReviewActionTarget(@NotNull PullRequestReviewHandler reviewHandler, @NotNull LogView view) {
        this.reviewHandler = reviewHandler;
    }

    @NotNull
    public PullRequestReviewHandler getReviewHandler() {
        return reviewHandler;
    }
}
