package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.Map;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONObject;
import org.json.simple.JSONValue;

/**
 * The HTTP client the GitLab accounts are read and written with: requests to an account's REST
 * API ("<url>/api/v4") with its private token, one client for all accounts.
 */
final class HttpClientPool {
    private final HttpClient client = HttpClient.newHttpClient();

    /** The API path of a project, its "owner/name" encoded as GitLab names projects. */
    @NotNull
    static String project(@NotNull HostingRepository project) {
        return "projects/" + URLEncoder.encode(project.toString(), StandardCharsets.UTF_8);
    }

    /**
     * What failed when a server could not be reached: the exception's message, else what its kind
     * says (the HTTP client's ConnectException has no message: the connection was refused).
     */
    @NotNull
    static String reasonOf(@NotNull IOException e) {
        return e.getMessage() != null ? e.getMessage() : e instanceof java.net.ConnectException ? "the connection was refused" : e.getClass().getSimpleName();
    }

    /**
     * Sends the request (body as JSON, none when null) and returns the parsed answer (null when
     * empty); an answer other than 2xx is a GitException with the server's message.
     */
    @Nullable
    Object send(@NotNull RemoteRepo account, @NotNull String method, @NotNull String path, @Nullable Map<String, Object> body)
            throws GitException {
        final URI uri = URI.create(account.getApiUrl() + "/" + path);
        final HttpRequest.Builder request = HttpRequest.newBuilder(uri).header("Accept", "application/json");
        if (account.getToken() != null) {
            request.header("PRIVATE-TOKEN", account.getToken());
        }
        if (body != null) {
            request.header("Content-Type", "application/json");
        }
        request.method(method, body == null ? HttpRequest.BodyPublishers.noBody() : HttpRequest.BodyPublishers.ofString(JSONValue.toJSONString(body)));
        final HttpResponse<String> response;
        try {
            response = client.send(request.build(), HttpResponse.BodyHandlers.ofString());
        } catch (IOException e) {
            throw new GitException("GitLab could not be reached: " + reasonOf(e), uri.toString(), e);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            throw new GitException("Interrupted while talking to GitLab.", uri.toString(), e);
        }
        final Object answer = response.body().isBlank() ? null : JSONValue.parse(response.body());
        if (response.statusCode() / 100 != 2) {
            final Object message = answer instanceof JSONObject json ? json.get("message") : null;
            throw new GitException("GitLab answered " + response.statusCode() + (message != null ? ": " + message : "."), uri.toString());
        }
        return answer;
    }
}
