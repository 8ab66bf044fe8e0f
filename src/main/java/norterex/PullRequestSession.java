package norterex;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;

/**
 * The pull requests and comments of one repository on a GitHub server: list and find pull
 * requests, comment on a pull request or a commit, edit and delete comments, create and approve a
 * pull request.
 */
final class PullRequestSession {
    private final @NotNull GitHubApi api;
    private final @NotNull GitHubRepoRef repository;

    PullRequestSession(@NotNull GitHubApi api, @NotNull GitHubRepoRef repository) {
        this.api = api;
        this.repository = repository;
    }

    /** The pull requests of the repository as the server lists them (open ones). */
    @NotNull
    List<PullRequestEntry> getPullRequests() throws GitException {
        final List<PullRequestEntry> pullRequests = new ArrayList<>();
        if (api.send("GET", path("pulls"), null) instanceof JSONArray values) {
            for (Object value : values) {
                pullRequests.add(read((JSONObject) value));
            }
        }
        return pullRequests;
    }

    @Nullable
    PullRequestInfo findPullRequest(long number) throws GitException {
        for (int page = 1; ; page++) {
            if (!(api.send("GET", path("pulls?per_page=100&page=" + page), null) instanceof JSONArray values) || values.isEmpty()) {
                return null;
            }
            for (Object value : values) {
                final PullRequestEntry pullRequest = read((JSONObject) value);
                if (pullRequest.getNumber() == number) {
                    return pullRequest;
                }
            }
            // A short page is the last; a server that ignores the page answers all at once.
            if (values.size() < 100) {
                return null;
            }
        }
    }

    /** The comments on the commit, as a whole and on lines of its files. */
    @NotNull
    List<RepoComment> getCommitComments(@NotNull CommitId commitId) throws GitException {
        final List<RepoComment> comments = new ArrayList<>();
        if (api.send("GET", path("commits/" + commitId.getHash() + "/comments"), null) instanceof JSONArray values) {
            for (Object value : values) {
                final JSONObject json = (JSONObject) value;
                if (json.get("path") == null) {
                    comments.add(commitComment(json, commitId));
                } else {
                    // On a line of a file: its line in the commit's file, else (outdated) its place in the diff.
                    final Object line = json.get("line");
                    final Object position = json.get("position");
                    comments.add(new GitHubCommentEntry(repository, ((Number) json.get("id")).longValue(), commitId,
                            new CommentLocation(RepoPath.of(String.valueOf(json.get("path"))), line instanceof Number number ? number.intValue()
                                    : position instanceof Number number ? number.intValue() : 0), line instanceof Number,
                            String.valueOf(((JSONObject) json.get("user")).get("login")), String.valueOf(json.get("body")),
                            GitHubCommitComment.parseDate(json.get("created_at"))));
                }
            }
        }
        return comments;
    }

    /** The comments on the conversation of the pull request, as comments on its head commit as a whole. */
    @NotNull
    List<RepoComment> getPullRequestComments(@NotNull PullRequestInfo pullRequest) throws GitException {
        final List<RepoComment> comments = new ArrayList<>();
        if (api.send("GET", path("issues/" + pullRequest.getNumber() + "/comments"), null) instanceof JSONArray values) {
            for (Object value : values) {
                comments.add(commitComment((JSONObject) value, pullRequest.getCommitId()));
            }
        }
        return comments;
    }

    /** The comment the server's JSON gives, on the commit as a whole. */
    @NotNull
    private GitHubCommitComment commitComment(@NotNull JSONObject json, @NotNull CommitId commitId) {
        return new GitHubCommitComment(repository, ((Number) json.get("id")).longValue(), commitId,
                String.valueOf(((JSONObject) json.get("user")).get("login")), String.valueOf(json.get("body")),
                GitHubCommitComment.parseDate(json.get("created_at")));
    }

    /** A comment on the conversation of the pull request. */
    void addComment(@NotNull PullRequestInfo pullRequest, @NotNull String text) throws GitException {
        final Map<String, Object> body = new HashMap<>();
        body.put("body", text);
        api.send("POST", path("issues/" + pullRequest.getNumber() + "/comments"), body);
    }

    /** A comment on the commit, on a line of one of its files when path is given. */
    void addCommitComment(@NotNull CommitId commitId, @Nullable RepoPath path, @Nullable Integer position, @Nullable Integer line,
                          @NotNull String text) throws GitException {
        final Map<String, Object> body = new HashMap<>();
        body.put("body", text);
        if (path != null) {
            body.put("path", path.getPath());
        }
        if (position != null) {
            body.put("position", position);
        }
        if (line != null) {
            body.put("line", line);
        }
        api.send("POST", path("commits/" + commitId.getHash() + "/comments"), body);
    }

    void editComment(long commentId, @NotNull String text) throws GitException {
        final Map<String, Object> body = new HashMap<>();
        body.put("body", text);
        api.send("PATCH", path("comments/" + commentId), body);
    }

    void deleteComment(long commentId) throws GitException {
        api.send("DELETE", path("comments/" + commentId), null);
    }

    /** Approves the pull request: a review with event APPROVE. */
    void approve(@NotNull PullRequestInfo pullRequest) throws GitException {
        api.send("POST", path("pulls/" + pullRequest.getNumber() + "/reviews"), Map.of("event", "APPROVE"));
    }

    /** A pull request of the branch head into base, titled as given. */
    @NotNull
    PullRequestEntry createPullRequest(@NotNull String title, @NotNull String head, @NotNull String base) throws GitException {
        final Map<String, Object> body = new HashMap<>();
        body.put("title", title);
        body.put("head", head);
        body.put("base", base);
        return read((JSONObject) Assertions.notNull(api.send("POST", path("pulls"), body)));
    }

    @NotNull
    private String path(@NotNull String rest) {
        return "repos/" + repository + "/" + rest;
    }

    @NotNull
    private PullRequestEntry read(@NotNull JSONObject json) {
        final long number = ((Number) json.get("number")).longValue();
        final JSONObject head = (JSONObject) json.get("head");
        final Object url = json.get("html_url");
        return new PullRequestEntry(number, String.valueOf(json.getOrDefault("title", "")), CommitIdConverter.parse(String.valueOf(head.get("sha"))),
                String.valueOf(head.get("ref")), !"open".equals(json.get("state")),
                url != null ? String.valueOf(url) : RemoteUrl.resolve(api.getWebUrl(), RepoPath.of(repository + "/pull/" + number)).toString());
    }
}
