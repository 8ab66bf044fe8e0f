/*
 * Finds the repository by position: the upstream remote's index in the config's remotes picks the
 * entry of getRemoteRepositories, which BitbucketConfigs fills in the same order. The JSON body is
 * built at once, but the POST runs later as a job on the context's executor. So true means the job
 * was queued, not that the pull request exists.
 */
package norterex;

import org.jetbrains.annotations.NotNull;
import org.eclipse.jgit.lib.Constants;
import org.json.simple.JSONObject;

/**
 * Creates a pull request on Bitbucket (Cloud or Server) from a branch to its upstream's branch, in
 * the repository the upstream's remote points to, titled by the branch; false when the upstream's
 * remote is on no configured Bitbucket repository.
 */
final class BitbucketPullRequestAction implements CommentAction {
    private final @NotNull AbstractHostingReviewProvider provider;
    private final @NotNull ProviderContext context;

    BitbucketPullRequestAction(@NotNull AbstractHostingReviewProvider provider, @NotNull ProviderContext context) {
        this.provider = provider;
        this.context = context;
    }

    @Override
    public boolean apply(@NotNull RepoKey key, @NotNull RefName branch, @NotNull RefName upstream) {
        final HostingConfiguration configuration = provider.getConfiguration(key.getRepository());
        // With no configuration, or a remote not listed, the index is -1 and nothing is sent.
        final int index = configuration != null ? configuration.getProviderConfig().getRemotes().indexOf(upstream.getRemoteRef()) : -1;
        if (index < 0) {
            return false;
        }
        // This cast relies on the provider config being a BitbucketConfig, whose remote
        // repositories run parallel to its remotes.
        final BitbucketRepository repository = (BitbucketRepository) ((BitbucketConfig) configuration.getProviderConfig()).getRemoteRepositories().get(index);
        final String source = branch.getBranchName();
        final String target = upstream.getBranchName();
        final JSONObject body = new JSONObject();
        // The title is the source branch name, e.g. "feature/x".
        body.put("title", source);
        if (repository.getKind() == HostingProvider.BITBUCKET) {
            body.put("source", BitbucketCommentRequest.object("branch", BitbucketCommentRequest.object("name", source)));
            body.put("destination", BitbucketCommentRequest.object("branch", BitbucketCommentRequest.object("name", target)));
        } else {
            // Server takes full ref ids, e.g. "refs/heads/feature/x", while Cloud names branches
            // bare.
            body.put("fromRef", BitbucketCommentRequest.object("id", Constants.R_HEADS + source));
            body.put("toRef", BitbucketCommentRequest.object("id", Constants.R_HEADS + target));
        }
        // The job posts the captured body to the pull requests path of the repository the request
        // runs against.
        context.getExecutor().run(new CommentRequest(key, repository, (env, root, ctx, local, remotes, prompt, dialog, filter, label) ->
                ((BitbucketRepository) root).getApi().send("POST", ((BitbucketRepository) root).getPullRequestsPath(), body),
                DefaultActionFactory.DEFAULT, context.getUiContext()), new JobOptions("Create Pull Request"));
        return true;
    }
}
