package norterex;

import java.util.HashMap;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The pull requests of a repository's GitHub repositories: made for a view, it reads them from the
 * servers on the view's task runner into the collection (by head commit, and as branch-tree
 * entries), which tells its provider. A server that can't be read is reported over the window.
 */
final class GitHubViewModel implements ViewModel {
    private final @NotNull GitHubCommentCollection collection;
    private final @NotNull UiContext uiContext;

    GitHubViewModel(@NotNull GitHubCommentCollection collection, boolean background, @Nullable Set newChanges, @NotNull TaskRunner runner,
                    @NotNull ActionFactory actionFactory, @NotNull HostingPreferences preferences, @NotNull UiContext uiContext) {
        this.collection = collection;
        this.uiContext = uiContext;
        // A view waiting for the pull requests goes before background refreshes.
        runner.submit(background ? 0 : 1, this::load);
    }

    private void load() {
        final Map<CommitId, PullRequestInfo> pullRequests = new HashMap<>();
        final Map<Object, PullRequestInfo> entries = new HashMap<>();
        for (HostingEntry entry : ((GitHubRepoData) collection.getProviderConfig()).getEntries()) {
            try {
                for (PullRequestEntry pullRequest : entry.connect().getSession().getPullRequests()) {
                    pullRequests.put(pullRequest.getCommitId(), pullRequest);
                    entries.put(entry.getRepoRef() + "#" + pullRequest.getNumber(), pullRequest);
                }
            } catch (GitException e) {
                ExceptionHandler.handle(e, false, uiContext);
            }
        }
        collection.setData(null, entries, null, null, collection.getCommentMap());
        collection.setPullRequests(pullRequests);
    }
}
