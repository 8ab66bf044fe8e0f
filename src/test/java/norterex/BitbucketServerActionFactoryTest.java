/*
 * Creates a pull request on the local server that HostingStandIn starts. It then builds a
 * BitbucketServerRepoProvider from minimal preferences and context, and runs its action factory's
 * resolve operation on that pull request. Finally it reads the pull request list back to check
 * that it now has an approval. The try-with-resources block keeps the server open from the setup
 * POST to the final GET.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.file.Path;
import java.util.List;

import org.eclipse.jgit.util.FS;
import org.jetbrains.annotations.NotNull;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Resolving a Bitbucket Server pull request thread (the base provider's Resolve action) runs a
 * NamedNodeTask that approves the pull request on the stand-in stubs/hosting_server.py.
 */
class BitbucketServerActionFactoryTest {
    @TempDir
    Path dir;

    @Test
    void resolvingAThreadApprovesItsPullRequest() throws Exception {
        try (HostingStandIn server = new HostingStandIn()) {
            final String api = server.base + "/bitbucket-server";
            // The pull-requests collection of project norterex and repo demo, under the server's
            // bitbucket-server prefix; the POST below and the final GET both use this URL.
            final String pulls = api + "/rest/api/1.0/projects/norterex/repos/demo/pull-requests";
            // Creates the pull request that the PullRequestEntry below refers to by number 1, from
            // feature into main.
            call("POST", pulls, "{\"title\": \"Feature\", \"fromRef\": {\"id\": \"refs/heads/feature\"}, \"toRef\": {\"id\": \"refs/heads/main\"}}");
            // Hosting is always reported as enabled and there are no accounts; the display and
            // comment getters throw UnsupportedOperationException if called.
            final HostingPreferences preferences = new HostingPreferences() {
                public @NotNull HostingProviderPreference getHostingSettings() {
                    return new HostingProviderPreference() {
                        public boolean isEnabled() { return true; }
                        public void setEnabled(boolean enabled) { }
                    };
                }
                public @NotNull Display getDisplaySettings() { throw new UnsupportedOperationException(); }
                public @NotNull Comments getCommentSettings() { throw new UnsupportedOperationException(); }
                public @NotNull HostingProviders getAccounts() { return new HostingProviders(List.of()); }
            };
            // Only the UI context is given; the executor and session provider throw if called.
            final ProviderContext context = new ProviderContext() {
                public @NotNull UiContext getUiContext() { return new UiContext() { }; }
                public @NotNull JobRunner getExecutor() { throw new UnsupportedOperationException(); }
                public @NotNull SessionProvider getSessionProvider() { throw new UnsupportedOperationException(); }
            };
            final BitbucketServerRepoProvider provider = new BitbucketServerRepoProvider(preferences, new ConfigCache(), context, new HostingProviders(List.of()));
            // The repository's API client is built on the same prefix the POST used, with the
            // token it sends.
            final BitbucketRepository repository = new BitbucketRepository(HostingProvider.BITBUCKET_SERVER, "norterex", "demo", new BitbucketApi(api, "stand-in-token"));
            // The commit id is parsed only to fill the entry; number 1 and branch feature match
            // the pull request posted above.
            final PullRequestEntry pullRequest = new PullRequestEntry(1, "Feature", CommitIdConverter.parse("0123456789abcdef0123456789abcdef01234567"), "feature", false, api);
            final RepoRoot root = RepoRoot.ofPath(dir, FS.DETECTED);

            // run gets the repository and a supplier of the repo root; every other argument is
            // null.
            provider.createActionFactory().createResolveOperation(new BitbucketServerPullRequest(pullRequest, repository, new RemoteName("origin")))
                    .run(null, repository, null, null, null, null, null, null, () -> root);

            // The approval is checked as a substring of the JSON text, so the exact spacing after
            // the colon matters.
            assertTrue(call("GET", pulls, null).contains("\"approvals\": [\"stand-in\"]"));
        }
    }

    private static String call(String method, String url, String body) throws Exception {
        return HostingStandIn.call(method, url, "Bearer", body);
    }
}
