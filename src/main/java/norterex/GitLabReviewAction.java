/*
 * Requests a GitLab merge request of a branch into its upstream: it finds the repository's GitLab
 * accounts, maps the upstream's remote to its project, builds the REST body and queues a POST to
 * the project's merge_requests endpoint as a background job; true means only that the job was
 * queued.
 */
package norterex;

import java.util.HashMap;
import java.util.Map;

import org.jetbrains.annotations.NotNull;

/**
 * Creates a GitLab merge request of a branch into its upstream, on the project the upstream's
 * remote points to, in a background job.
 */
final class GitLabReviewAction implements CommentAction {
    private final @NotNull DefaultActionFactory actionFactory;
    private final @NotNull HostingPreferences settings;
    private final @NotNull ProviderContext executor;
    private final @NotNull HttpClientPool clients;

    GitLabReviewAction(@NotNull DefaultActionFactory actionFactory, @NotNull HostingPreferences settings, @NotNull ProviderContext executor,
                       @NotNull HttpClientPool clients) {
        this.actionFactory = actionFactory;
        this.settings = settings;
        this.executor = executor;
        this.clients = clients;
    }

    @Override
    public boolean apply(@NotNull RepoKey key, @NotNull RefName branch, @NotNull RefName upstream) {
        final AccountSet accounts = AccountSet.find(key, settings);
        final RemoteName remote = upstream.getRemoteRef();
        // Nothing is queued, and false returned, without accounts, without a remote on the
        // upstream, or for a remote not among the configured GitLab remotes.
        if (accounts == null || remote == null || !accounts.getRemotes().contains(remote)) {
            return false;
        }
        final int index = accounts.getRemotes().indexOf(remote);
        final HostingRepository project = accounts.getRemoteRepositories().get(index);
        final Map<String, Object> body = new HashMap<>();
        body.put("source_branch", RefNames.getShortName(branch));
        // The target drops the remote prefix, so upstream "origin/main" becomes "main"; the
        // branch's short name doubles as the title.
        body.put("target_branch", RefNames.getShortName(upstream).substring(RefNames.getShortName(upstream).indexOf('/') + 1));
        body.put("title", RefNames.getShortName(branch));
        // The account for the POST is looked up again when the job runs, from the job's
        // environment and project, not taken from the accounts found here.
        executor.getExecutor().run(new CommentRequest(key, project, (environment, root, context, local, remotes, prompt, dialog, filter, target) ->
                clients.send(CommentTarget.account(environment, root, settings), "POST", HttpClientPool.project(root) + "/merge_requests", body),
                actionFactory, executor.getUiContext()), new JobOptions("Create Merge Request"));
        return true;
    }
}
