/*
 * Opens a merge request's reference through the desktop link handler when the action runs; of the
 * constructor's arguments only the merge request is kept, and the rest go unused.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * The action of a GitLab merge request thread: shows the merge request's web page.
 */
final class GitLabThreadAction extends LoggingInit {
    private final @NotNull PullRequestEntry mergeRequest;

    GitLabThreadAction(@NotNull CommentEntry thread, @NotNull PullRequestEntry mergeRequest, @NotNull RepoKey scope, @NotNull ProviderContext executor,
                       @NotNull DefaultActionFactory actionFactory, @NotNull HostingPreferences settings, @NotNull CredentialStore credentials,
                       @NotNull HttpClientPool httpClients) {
        // A merge request numbered 42 gets the label "Show Merge Request !42".
        super("Show Merge Request !" + mergeRequest.getNumber());
        this.mergeRequest = mergeRequest;
    }

    @Override
    protected void execute() {
        DesktopLinkHandler.INSTANCE.openLink(mergeRequest.getReference(), mergeRequest);
    }
}
