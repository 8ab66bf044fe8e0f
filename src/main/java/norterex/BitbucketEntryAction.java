/*
 * Offers an action labelled with the pull request's number, e.g. "Show Pull Request #7". Its
 * execute opens the pull request's reference through the desktop link handler, passing the entry
 * along with the link.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The action of a Bitbucket pull request thread: shows the pull request's web page.
 */
final class BitbucketEntryAction extends LoggingInit {
    private final @NotNull BitbucketPullRequestEntry entry;

    BitbucketEntryAction(@NotNull BitbucketPullRequestEntry entry, @NotNull RepoKey key, @NotNull ProviderContext context,
                         @NotNull DefaultActionFactory actionFactory, @NotNull HostingPreferences preferences,
                         @NotNull HostingProviders accounts) {
        super("Show Pull Request #" + entry.getPullRequest().getNumber());
        this.entry = entry;
    }

    @Override
    protected void execute() {
        DesktopLinkHandler.INSTANCE.openLink(entry.getPullRequest().getReference(), entry);
    }
}
