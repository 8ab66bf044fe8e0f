/*
 * Every request goes through send. It resolves the path against the base url unless the path is
 * already absolute, adds the JSON and bearer headers, and parses the answer with json-simple. A
 * status of 400 or more becomes a GitException whose text comes from message. get is send with
 * GET. getValues calls get page by page and joins the "values" arrays. string walks nested objects
 * of a parsed answer. Each send builds a new HttpClient.
 */
package norterex;

import java.io.IOException;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;
import org.json.simple.JSONArray;
import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.json.simple.parser.ParseException;

/**
 * The REST API of a Bitbucket account (Cloud: {@code <url>/2.0/...}, Server:
 * {@code <url>/rest/api/1.0/...}): JSON requests with the account's token; an answer of 400 or more
 * raises a GitException with the server's message.
 */
final class BitbucketApi {
    private final String url;
    /**
     * When null, requests carry no Authorization header.
     */
    private final String token;

    BitbucketApi(@NotNull String url, @Nullable String token) {
        this.url = url.replaceAll("/+$", "");
        this.token = token;
    }

    @Nullable
    Object get(@NotNull String path) throws GitException {
        return send("GET", path, null);
    }

    /**
     * The values of a paged list answer, page after page (Cloud names the next page's URL in
     * "next", Server its start in "nextPageStart" until "isLastPage").
     */
    @NotNull
    JSONArray getValues(@NotNull String path) throws GitException {
        final JSONArray all = new JSONArray();
        String next = path;
        while (next != null) {
            final Object answer = get(next);
            // A page object gives its "values". A bare array answer is taken whole. Any other
            // answer adds nothing.
            final Object values = answer instanceof JSONObject page ? page.get("values") : answer;
            if (values instanceof JSONArray array) {
                all.addAll(array);
            }
            // The loop ends here unless one of the next-page rules below matches.
            next = null;
            if (answer instanceof JSONObject page && page.get("next") != null) {
                // Cloud's "next" is a full URL, which send uses as it is.
                next = String.valueOf(page.get("next"));
            } else if (answer instanceof JSONObject page && Boolean.FALSE.equals(page.get("isLastPage")) && page.get("nextPageStart") != null) {
                // The start is added to the first path, not to the previous page's URL, so it
                // never repeats. For example, "/x?limit=25" with nextPageStart 25 becomes
                // "/x?limit=25&start=25".
                next = path + (path.contains("?") ? "&" : "?") + "start=" + page.get("nextPageStart");
            }
        }
        return all;
    }

    @Nullable
    Object send(@NotNull String method, @NotNull String path, @Nullable JSONObject body) throws GitException {
        // Full http(s) URLs, like Cloud's next links, bypass the base url.
        final URI uri = URI.create(path.startsWith("http://") || path.startsWith("https://") ? path : url + path);
        final HttpRequest.Builder request = HttpRequest.newBuilder(uri).header("Accept", "application/json")
                .method(method, body != null ? HttpRequest.BodyPublishers.ofString(body.toJSONString()) : HttpRequest.BodyPublishers.noBody());
        if (body != null) {
            request.header("Content-Type", "application/json");
        }
        if (token != null) {
            request.header("Authorization", "Bearer " + token);
        }
        try {
            final HttpResponse<String> response = HttpClient.newHttpClient().send(request.build(), HttpResponse.BodyHandlers.ofString());
            // A blank answer gives null, as for a 204. A body that is not JSON raises
            // ParseException, which is reported below as unreachable.
            final Object answer = response.body().isBlank() ? null : new JSONParser().parse(response.body());
            // The status is checked after parsing, so an error answer's JSON can supply the
            // message.
            if (response.statusCode() >= 400) {
                throw new GitException("Bitbucket answered " + response.statusCode() + ": " + message(answer), uri.toString());
            }
            return answer;
        } catch (IOException | ParseException e) {
            throw new GitException("Bitbucket could not be reached at " + uri + ".", e);
        } catch (InterruptedException e) {
            // The interrupt flag is set again so callers still see the interruption.
            Thread.currentThread().interrupt();
            throw new GitException(e);
        }
    }

    /** The error message of an answer: Cloud's "error.message", Server's first "errors[].message". */
    @NotNull
    private static String message(@Nullable Object answer) {
        // Cloud's error.message is checked first, then Server's errors[0].message, then a plain
        // message. Anything else is the whole answer as text, "null" for an empty one.
        if (answer instanceof JSONObject object) {
            if (object.get("error") instanceof JSONObject error && error.get("message") != null) {
                return String.valueOf(error.get("message"));
            }
            if (object.get("errors") instanceof JSONArray errors && !errors.isEmpty() && errors.get(0) instanceof JSONObject first) {
                return String.valueOf(first.get("message"));
            }
            if (object.get("message") != null) {
                return String.valueOf(object.get("message"));
            }
        }
        return String.valueOf(answer);
    }

    /** The string at the path of keys in a JSON object, null when a step is missing. */
    @Nullable
    static String string(@Nullable Object json, @NotNull String... keys) {
        Object value = json;
        for (String key : keys) {
            // A missing key or a non-object midway gives null. For example, string(a, "user",
            // "name") is null when "user" is a string.
            if (!(value instanceof JSONObject object)) {
                return null;
            }
            value = object.get(key);
        }
        // Non-string values are turned into text, e.g. 42 becomes "42".
        return value != null ? String.valueOf(value) : null;
    }
}
