/*
 * Loads a repository's open GitLab merge requests, and the comments on the commits asked for, into
 * the shared state for a view. The constructor copies its arguments and queues load on the task
 * runner; load asks each account's project for its opened merge requests and for the comments on
 * each commit asked for, turning the JSON into objects through read and readComments. After the
 * last account, state receives the threads, the entries by project and number, the grouped
 * comments, the line comments and the merge requests by head commit. An account whose request
 * fails is reported and skipped, so the others still load.
 */
package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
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
 * entries), with the comments on the commits asked for (pendingHashes), which tells its provider. A server that can't be read is reported over the window.
 */
final class GitLabRefreshTask implements ViewModel {
    private final @NotNull GitLabRepositoryState state;
    private final @NotNull HttpClientPool clients;
    private final @NotNull UiContext uiContext;
    private final @NotNull Set<CommitId> commits;
    private final @NotNull SessionProvider sessions;

    GitLabRefreshTask(@NotNull GitLabRepositoryState state, boolean background, @Nullable Set pendingHashes, @NotNull TaskRunner runner,
                      @NotNull ActionFactory actionFactory, @NotNull HostingPreferences preferences, @NotNull UiContext uiContext,
                      @NotNull HttpClientPool clients, @NotNull SessionProvider sessions) {
        this.state = state;
        this.sessions = sessions;
        this.clients = clients;
        this.uiContext = uiContext;
        // A null set means no commit comments are read; copying keeps later changes to the
        // caller's set out of this load.
        this.commits = pendingHashes != null ? new HashSet<>(pendingHashes) : Set.of();
        // A view waiting for the merge requests goes before background refreshes.
        runner.submit(background ? 0 : 1, this::load);
    }

    private void load() {
        final AccountSet accounts = (AccountSet) state.getProviderConfig();
        final Map<CommitId, PullRequestInfo> mergeRequests = new HashMap<>();
        final Map<Object, PullRequestInfo> entries = new HashMap<>();
        final Set<CommentNode> threads = new LinkedHashSet<>();
        final List<GitLabComment> comments = new ArrayList<>();
        final Map<RepositoryRef, String> logins = new HashMap<>();
        for (AccountEntry entry : accounts.getEntries()) {
            try {
                // Only a JSON array answer is read; any other answer leaves this project without
                // merge requests but still records its login and reads its comments.
                if (clients.send(entry.getValue(), "GET", HttpClientPool.project(entry.getKey()) + "/merge_requests?state=opened", null) instanceof JSONArray values) {
                    for (Object value : values) {
                        final PullRequestEntry mergeRequest = read((JSONObject) value, entry);
                        // Keyed by head commit, so a later merge request with the same head
                        // replaces an earlier one.
                        mergeRequests.put(mergeRequest.getCommitId(), mergeRequest);
                        // The key joins the project's text, "!" and the number, so merge request 7
                        // gives a key ending in "!7".
                        entries.put(entry.getKey() + "!" + mergeRequest.getNumber(), mergeRequest);
                        // Each thread is placed at the first remote of the configuration,
                        // whichever remote the project was found by.
                        threads.add(new GitLabMergeRequestEntry(mergeRequest, entry.getKey(), accounts.getRemotes().get(0)));
                    }
                }
                // Reached only when the listing didn't throw, so a failing account gets no login
                // and none of its commit comments.
                logins.put(entry.getKey(), entry.getValue().getLogin());
                for (CommitId commitId : commits) {
                    comments.addAll(readComments(entry, commitId));
                }
            } catch (GitException e) {
                ExceptionHandler.handle(e, false, uiContext);
            }
        }
        // The notes on a line of a file (a path) are placed at their lines as well.
        final List<GitLabComment> lineNotes = comments.stream().filter(note -> !((CommitItem) note).getLocation().getPath().getPath().isEmpty()).toList();
        state.setData(threads, entries, state.groupComments(comments, logins, state.user),
                state.collectComments(lineNotes, logins, state.getRepoKey().getRepository(), sessions, state.user), state.getCommentMap());
        state.setPullRequests(mergeRequests);
    }

    /** The comments on the commit of the entry's project. */
    @NotNull
    private List<GitLabComment> readComments(@NotNull AccountEntry entry, @NotNull CommitId commitId) throws GitException {
        final List<GitLabComment> comments = new ArrayList<>();
        // One GET per project and commit; an answer that isn't an array yields no comments.
        if (clients.send(entry.getValue(), "GET", HttpClientPool.project(entry.getKey()) + "/repository/commits/" + commitId.getHash() + "/comments",
                null) instanceof JSONArray values) {
            for (Object value : values) {
                final JSONObject json = (JSONObject) value;
                final JSONObject author = (JSONObject) json.get("author");
                final Object path = json.get("path");
                final Object line = json.get("line");
                // A note with no path gets the empty path and one without a numeric line gets 0,
                // marking a comment on the whole commit; the filter in load keeps line notes by
                // that empty path. A missing created_at becomes the epoch through parseDate.
                comments.add(new GitLabNote(entry.getKey(), ((Number) json.get("id")).longValue(), commitId,
                        new CommentLocation(RepoPath.of(path != null ? String.valueOf(path) : ""), line instanceof Number number ? number.intValue() : 0),
                        String.valueOf(author.get("username")),
                        String.valueOf(json.get("note")), GitHubCommitComment.parseDate(json.get("created_at"))));
            }
        }
        return comments;
    }

    @NotNull
    private static PullRequestEntry read(@NotNull JSONObject json, @NotNull AccountEntry entry) {
        // iid is the number within the project, the one shown as !7, not the server-wide id.
        final long number = ((Number) json.get("iid")).longValue();
        final Object url = json.get("web_url");
        return new PullRequestEntry(number, String.valueOf(json.getOrDefault("title", "")), CommitIdConverter.parse(String.valueOf(json.get("sha"))),
                String.valueOf(json.get("source_branch")), !"opened".equals(json.get("state")), url != null ? String.valueOf(url)
                : RemoteUrl.resolve(RemoteUrl.parse(entry.getValue().getApiUrl().replaceAll("/api/v4$", "")),
                RepoPath.of(entry.getKey() + "/-/merge_requests/" + number)).toString());
    }
}
