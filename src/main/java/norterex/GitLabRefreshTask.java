package norterex;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The merge requests of a repository's GitLab projects: made for a view, it reads them from the
 * servers on the view's task runner into the state (by head commit, as threads and as branch-tree
 * entries), which tells its provider. A server that can't be read is reported over the window.
 */
final class GitLabRefreshTask implements ViewModel {
    private final @NotNull GitLabRepositoryState state;
    private final @NotNull HttpClientPool clients;
    private final @NotNull UiContext uiContext;

    GitLabRefreshTask(@NotNull GitLabRepositoryState state, boolean background, @Nullable Set pendingHashes, @NotNull TaskRunner runner,
                      @NotNull ActionFactory actionFactory, @NotNull HostingPreferences preferences, @NotNull UiContext uiContext,
                      @NotNull HttpClientPool clients) {
        this.state = state;
        this.clients = clients;
        this.uiContext = uiContext;
        // A view waiting for the merge requests goes before background refreshes.
        runner.submit(background ? 0 : 1, this::load);
    }

    private void load() {
        final AccountSet accounts = (AccountSet) state.getProviderConfig();
        final Map<CommitId, PullRequestInfo> mergeRequests = new HashMap<>();
        final Map<Object, PullRequestInfo> entries = new HashMap<>();
        final Set<CommentNode> threads = new LinkedHashSet<>();
        for (AccountEntry entry : accounts.getEntries()) {
            try {
                if (clients.send(entry.getValue(), "GET", HttpClientPool.project(entry.getKey()) + "/merge_requests?state=opened", null) instanceof JSONArray values) {
                    for (Object value : values) {
                        final PullRequestEntry mergeRequest = read((JSONObject) value, entry);
                        mergeRequests.put(mergeRequest.getCommitId(), mergeRequest);
                        entries.put(entry.getKey() + "!" + mergeRequest.getNumber(), mergeRequest);
                        threads.add(new GitLabMergeRequestEntry(mergeRequest, entry.getKey(), accounts.getRemotes().get(0)));
                    }
                }
            } catch (GitException e) {
                ExceptionHandler.handle(e, false, uiContext);
            }
        }
        state.setData(threads, entries, null, null, state.getCommentMap());
        state.setPullRequests(mergeRequests);
    }

    @NotNull
    private static PullRequestEntry read(@NotNull JSONObject json, @NotNull AccountEntry entry) {
        final long number = ((Number) json.get("iid")).longValue();
        final Object url = json.get("web_url");
        return new PullRequestEntry(number, String.valueOf(json.getOrDefault("title", "")), CommitIdConverter.parse(String.valueOf(json.get("sha"))),
                String.valueOf(json.get("source_branch")), !"opened".equals(json.get("state")), url != null ? String.valueOf(url)
                : RemoteUrl.resolve(RemoteUrl.parse(entry.getValue().getApiUrl().replaceAll("/api/v4$", "")),
                RepoPath.of(entry.getKey() + "/-/merge_requests/" + number)).toString());
    }
}
