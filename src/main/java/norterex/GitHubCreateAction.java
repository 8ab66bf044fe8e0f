/*
 * Starts a pull request of a branch into its upstream: it finds the repository's GitHub
 * configuration, maps the upstream's remote to its GitHub repository, and queues the creation as a
 * background job on the provider's executor; true means only that the job was queued, not that the
 * request succeeded.
 */
package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a GitHub pull request of a branch into its upstream, on the repository the upstream's
 * remote points to, in a background job.
 */
final class GitHubCreateAction implements CommentAction {
    private final @NotNull DefaultActionFactory actionFactory;
    private final @NotNull HostingPreferences preferences;
    private final @NotNull ProviderContext context;

    GitHubCreateAction(@NotNull DefaultActionFactory actionFactory, @NotNull HostingPreferences preferences, @NotNull ProviderContext context) {
        this.actionFactory = actionFactory;
        this.preferences = preferences;
        this.context = context;
    }

    @Override
    public boolean apply(@NotNull RepoKey key, @NotNull RefName branch, @NotNull RefName upstream) {
        final GitHubRepoData config = GitHubRepoFactory.forConfig(key, preferences);
        final RemoteName remote = upstream.getRemoteRef();
        if (config == null || remote == null) {
            return false;
        }
        // getRemotes and getRemoteRepositories keep the same order, so the remote's index picks
        // its repository; -1 means the remote doesn't point to GitHub.
        final int index = config.getRemotes().indexOf(remote);
        if (index < 0) {
            return false;
        }
        final String head = RefNames.getShortName(branch);
        // Keeps what follows the first slash of the upstream's short name: "origin/main" gives
        // "main", and a name with no slash stays whole.
        final String base = RefNames.getShortName(upstream).substring(RefNames.getShortName(upstream).indexOf('/') + 1);
        final HostingRepository repository = config.getRemoteRepositories().get(index);
        context.getExecutor().run(new CommentRequest(key, repository, (environment, root, operationContext, localRepository, remoteSettings, prompt, dialog, filter, target) ->
                GitHubRepoFactory.connect(true, preferences, environment, (GitHubRepoRef) root, target).getSession().createPullRequest(head, head, base),
                actionFactory, context.getUiContext()), new JobOptions("Create Pull Request"));
        return true;
    }
}
