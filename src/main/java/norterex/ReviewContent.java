/*
 * Builds, serialises, parses and hashes the body of a review entry. create turns the caller's
 * attributes and replaced contents into sorted, owned collections and stamps the current time.
 * idOf runs write into a memory buffer and hashes the bytes as a Git blob, so equal contents
 * always get equal IDs. read accepts the same format back and rejects malformed headers with an
 * IOException.
 */
package norterex;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.SortedMap;
import java.util.SortedSet;
import java.util.TreeMap;
import java.util.TreeSet;

import org.eclipse.jgit.lib.Constants;
import org.eclipse.jgit.lib.ObjectInserter;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The stored body of a review entry: author, creation time, attributes, text and the content IDs
 * of earlier versions it replaces. Its ID is the Git blob ID of its serialised form, which is also
 * the entry's file name in the review database.
 * <p>
 * Serialised form (UTF-8): header lines "author &lt;id&gt;", "time &lt;millis&gt;", one
 * "replaces &lt;content id&gt;" per replaced version and one "attr &lt;key&gt;=&lt;value&gt;" per
 * attribute (key and value URL-encoded, sorted), then an empty line and the text.
 */
public final class ReviewContent {
    private final @NotNull ReviewId authorId;
    private final long time;
    private final @NotNull String text;
    /**
     * Sorted, so write emits attributes in key order and equal maps serialise to the same bytes
     * and ID whatever order the caller's map iterates in.
     */
    private final @NotNull SortedMap<String, String> attributes;
    /**
     * Sorted for the same reason as the attributes, and as a set a content ID appears at most
     * once.
     */
    private final @NotNull SortedSet<String> ids;

    private ReviewContent(@NotNull ReviewId authorId, long time, @NotNull String text,
                          @NotNull SortedMap<String, String> attributes, @NotNull SortedSet<String> ids) {
        this.authorId = authorId;
        this.time = time;
        this.text = text;
        this.attributes = attributes;
        this.ids = ids;
    }

    public static @NotNull ReviewContent create(@NotNull ReviewId authorId, @NotNull String text,
                                                @Nullable Map<String, String> attributes) {
        // With nothing replaced the set stays empty and write emits no "replaces" line.
        return create(authorId, text, attributes, Collections.emptySet());
    }

    /**
     * A new version replacing the given contents: it lists their IDs and the IDs they listed.
     */
    public static @NotNull ReviewContent create(@NotNull ReviewId authorId, @NotNull String text,
                                                @Nullable Map<String, String> attributes,
                                                @NotNull Set<ReviewContent> replaced) {
        // The history is carried forward. If B replaced A and C now replaces B, C lists both B's
        // ID and A's ID, because B already listed A.
        final SortedSet<String> ids = new TreeSet<>();
        for (ReviewContent old : replaced) {
            ids.add(idOf(old));
            ids.addAll(old.ids);
        }
        // The time comes from the clock, so two calls with the same author, text and attributes in
        // different milliseconds give different IDs. The caller's map is copied, so later changes
        // to it do not alter this content.
        return new ReviewContent(authorId, System.currentTimeMillis(), text,
                attributes != null ? new TreeMap<>(attributes) : new TreeMap<>(), ids);
    }

    /** The Git blob ID of the serialised content. */
    public static @NotNull String idOf(@NotNull ReviewContent content) {
        final ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        try {
            write(content, buffer);
        }
        catch (IOException e) {
            // ByteArrayOutputStream does not fail on write, so an IOException here is unexpected
            // and is rethrown unchecked.
            throw new ConsistencyException(e);
        }
        // Formatter.idFor computes the SHA-1 over Git's blob header and the bytes without
        // inserting anything into a repository.
        return new ObjectInserter.Formatter().idFor(Constants.OBJ_BLOB, buffer.toByteArray()).getName();
    }

    public static void write(@NotNull ReviewContent content, @NotNull OutputStream out) throws IOException {
        final StringBuilder sb = new StringBuilder();
        sb.append("author ").append(content.authorId.getValue()).append('\n');
        sb.append("time ").append(content.time).append('\n');
        for (String id : content.ids) {
            sb.append("replaces ").append(id).append('\n');
        }
        for (Map.Entry<String, String> e : content.attributes.entrySet()) {
            // URL-encoding turns '=', newlines and spaces in keys and values into escapes. That
            // way read can split each pair at its first '=' and no header line breaks early.
            sb.append("attr ").append(encode(e.getKey())).append('=').append(encode(e.getValue())).append('\n');
        }
        sb.append('\n');
        // The text is written raw. It may contain blank lines, because read ends the header at the
        // first one.
        sb.append(content.text);
        out.write(sb.toString().getBytes(StandardCharsets.UTF_8));
    }

    public static @NotNull ReviewContent read(@NotNull InputStream in) throws IOException {
        final String data = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        // Header lines are never empty, so the first blank line ends the header. Empty text still
        // works: "author …\ntime …\n\n" yields end + 2 equal to the length, and so an empty text.
        final int end = data.indexOf("\n\n");
        if (end < 0) {
            throw new IOException("Missing header end in review content.");
        }
        ReviewId author = null;
        // Content without a time line reads back with time 0.
        long time = 0;
        final SortedMap<String, String> attributes = new TreeMap<>();
        final SortedSet<String> ids = new TreeSet<>();
        for (String line : data.substring(0, end).split("\n")) {
            if (line.startsWith("author ")) {
                // parse returns null for anything that is not 40 hex characters, which ends in
                // "Missing author" unless a later author line is valid. A later author line
                // overwrites an earlier one.
                author = ReviewId.parse(line.substring("author ".length()));
            }
            else if (line.startsWith("time ")) {
                try {
                    time = Long.parseLong(line.substring("time ".length()));
                }
                catch (NumberFormatException e) {
                    throw new IOException("Invalid time line '" + line + "'.", e);
                }
            }
            else if (line.startsWith("replaces ")) {
                ids.add(line.substring("replaces ".length()));
            }
            else if (line.startsWith("attr ")) {
                final String pair = line.substring("attr ".length());
                final int eq = pair.indexOf('=');
                if (eq < 0) {
                    throw new IOException("Invalid attribute line '" + line + "'.");
                }
                // A repeated key keeps the last value read.
                attributes.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
            }
            else {
                // Unknown header lines fail rather than being skipped. This includes the single
                // empty line that split yields when the data starts with the blank separator.
                throw new IOException("Unknown header line '" + line + "'.");
            }
        }
        if (author == null) {
            throw new IOException("Missing author in review content.");
        }
        // Skips the two newline characters of the separator.
        return new ReviewContent(author, time, data.substring(end + 2), attributes, ids);
    }

    public @NotNull ReviewId getAuthorId() {
        return authorId;
    }

    public @NotNull String getText() {
        return text;
    }

    /** When this version was written, in milliseconds since the epoch. */
    public long getTime() {
        return time;
    }

    public @NotNull Map<String, String> getAttributes() {
        return Collections.unmodifiableMap(attributes);
    }

    /** The content IDs of the versions this content replaces. */
    public @NotNull Collection<String> getIds() {
        return Collections.unmodifiableSet(ids);
    }

    private static String encode(String s) {
        return URLEncoder.encode(s, StandardCharsets.UTF_8);
    }

    private static String decode(String s) {
        return URLDecoder.decode(s, StandardCharsets.UTF_8);
    }

    @Override
    public boolean equals(Object o) {
        // Compares every serialised field, so equal contents also have equal IDs.
        return this == o || o instanceof ReviewContent other && authorId.equals(other.authorId)
                && time == other.time && text.equals(other.text) && attributes.equals(other.attributes)
                && ids.equals(other.ids);
    }

    @Override
    public int hashCode() {
        return Objects.hash(authorId, time, text, attributes, ids);
    }
}
