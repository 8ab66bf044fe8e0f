package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.URLEncoder;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.function.Consumer;

import org.jetbrains.annotations.NotNull;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * Looks up a JIRA issue and its sub-tasks on the JIRA server (REST search "key = K or parent = K")
 * in the background, and hands the issues to a callback on the UI thread; a failure is shown over
 * the window.
 */
public final class JiraQuery {

    /** One issue found: its key and summary. */
    public record Issue(@NotNull String key, @NotNull String summary) {
    }

    private final String key;
    private final String url;
    private final UiContext uiContext;

    private JiraQuery(@NotNull String key, @NotNull String url, @NotNull UiContext uiContext) {
        this.key = key;
        this.url = url;
        this.uiContext = uiContext;
    }

    /**
     * The query of the issue on the server at url; settings are those of the repository context that
     * covers the lookup.
     */
    @NotNull
    public static JiraQuery create(@NotNull String key, @NotNull String url, @NotNull JiraSettings settings, @NotNull UiContext uiContext) {
        return new JiraQuery(key, url, uiContext);
    }

    /** "KEY: summary", one line per issue. */
    @NotNull
    public static String formatMessage(@NotNull List<Issue> issues) {
        final StringBuilder message = new StringBuilder();
        for (Issue issue : issues) {
            if (message.length() > 0) {
                message.append('\n');
            }
            message.append(issue.key()).append(": ").append(issue.summary());
        }
        return message.toString();
    }

    public void execute(@NotNull Consumer<List<Issue>> callback) {
        CompletableFuture.supplyAsync(this::search).whenComplete((issues, failure) -> ApplicationThread.runLater(() -> {
            if (failure != null) {
                ExceptionHandler.handle(failure.getCause() != null ? failure.getCause() : failure, false, uiContext);
            } else {
                callback.accept(issues);
            }
        }, null));
    }

    @NotNull
    private List<Issue> search() {
        final String jql = "key = " + key + " or parent = " + key;
        final URI uri = URI.create(url.replaceAll("/+$", "") + "/rest/api/2/search?fields=summary&jql="
                + URLEncoder.encode(jql, StandardCharsets.UTF_8));
        try {
            final HttpResponse<String> response = HttpClient.newHttpClient().send(HttpRequest.newBuilder(uri).GET().build(),
                    HttpResponse.BodyHandlers.ofString());
            if (response.statusCode() != 200) {
                throw new GitException("The JIRA server answered " + response.statusCode() + ".", uri.toString());
            }
            final JSONObject result = (JSONObject) new JSONParser().parse(response.body());
            final List<Issue> issues = new ArrayList<>();
            for (Object item : (JSONArray) result.get("issues")) {
                final JSONObject issue = (JSONObject) item;
                final JSONObject fields = (JSONObject) issue.get("fields");
                issues.add(new Issue(String.valueOf(issue.get("key")), fields != null ? String.valueOf(fields.get("summary")) : ""));
            }
            return issues;
        } catch (IOException | ParseException ex) {
            throw new GitException("The JIRA issue " + key + " could not be read.", ex);
        } catch (InterruptedException ex) {
            Thread.currentThread().interrupt();
            throw new GitException(ex);
        }
    }
}
