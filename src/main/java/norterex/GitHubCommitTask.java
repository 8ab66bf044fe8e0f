/*
 * A menu action for one pull-request thread: its label carries the pull request's number, it is
 * enabled only while the review context reports itself available, and running it opens the pull
 * request's reference through the desktop link handler.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The action of a GitHub pull request thread: shows the pull request's web page, while reviews are
 * available.
 */
final class GitHubCommitTask extends LoggingInit {
    private final @NotNull CommitReviewItem item;
    private final @NotNull ReviewContext reviews;

    GitHubCommitTask(@NotNull CommitReviewItem item, @NotNull RepoKey key, @NotNull ProviderContext accounts,
                     @NotNull DefaultActionFactory actionFactory, @NotNull HostingPreferences preferences,
                     @NotNull ReviewContext pullRequests, @NotNull ReviewContext reviews) {
        // For a pull request numbered 12 the label reads "Show Pull Request #12".
        super("Show Pull Request #" + item.getPullRequest().getNumber());
        this.item = item;
        this.reviews = reviews;
    }

    @Override
    protected boolean isEnabled() {
        return reviews.getAvailability().isAvailable();
    }

    @Override
    protected void execute() {
        DesktopLinkHandler.INSTANCE.openLink(item.getPullRequest().getReference(), item);
    }
}
