package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The REST API of a GitHub server, at the API URL of an account (hosting-providers.yml "url"), with
 * its token; bound to one repository of the server when it was connected for one.
 */
final class GitHubApi {
    private final @NotNull RemoteUrl apiUrl;
    private final @NotNull RemoteUrl webUrl;
    private final @Nullable String token;
    private final @Nullable GitHubRepoRef repository;

    GitHubApi(@NotNull RemoteUrl apiUrl, @NotNull RemoteUrl webUrl, @Nullable String token, @Nullable GitHubRepoRef repository) {
        this.apiUrl = apiUrl;
        this.webUrl = webUrl;
        this.token = token;
        this.repository = repository;
    }

    /** The API of the public server or of a GitHub Enterprise host (its API is below "/api/v3"). */
    @NotNull
    static GitHubApi forHost(@NotNull String hostKey) {
        final boolean publicServer = hostKey.equals(RepoData.PUBLIC_HOST);
        return new GitHubApi(RemoteUrl.parse(publicServer ? "https://api." + hostKey : "https://" + hostKey + "/api/v3"),
                RemoteUrl.parse("https://" + hostKey), null, null);
    }

    /** The web pages of the server, under which "owner/repo/commit/..." are shown. */
    @NotNull
    RemoteUrl getWebUrl() {
        return webUrl;
    }

    /** The pull requests and comments of the repository this API was connected for. */
    @NotNull
    PullRequestSession getSession() {
        return new PullRequestSession(this, Assertions.notNull(repository));
    }

    /**
     * Sends the request (body as JSON, none when null) and returns the parsed answer (null when
     * empty); an answer other than 2xx is a GitException with the server's message.
     */
    @Nullable
    Object send(@NotNull String method, @NotNull String path, @Nullable Map<String, Object> body) throws GitException {
        final URI uri = URI.create(apiUrl.format(false).replaceAll("/+$", "") + "/" + path);
        final HttpRequest.Builder request = HttpRequest.newBuilder(uri).header("Accept", "application/vnd.github+json");
        if (token != null) {
            request.header("Authorization", "token " + token);
        }
        if (body != null) {
            request.header("Content-Type", "application/json");
        }
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(JSONValue.toJSONString(body)));
        final HttpResponse<String> response;
        try {
            response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new GitException("GitHub could not be reached: " + HttpClientPool.reasonOf(e), uri.toString(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new GitException("Interrupted while talking to GitHub.", uri.toString(), e);
        }
        final Object answer = response.body().isBlank() ? null : JSONValue.parse(response.body());
        if (response.statusCode() / 100 != 2) {
            final Object message = answer instanceof JSONObject json ? json.get("message") : null;
            throw new GitException("GitHub answered " + response.statusCode() + (message != null ? ": " + message : "."), uri.toString());
        }
        return answer;
    }
}
