package norterex;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * String helpers: padding, splitting, trimming and null/empty conversions.
 */
public final class PathUtils {
    private PathUtils() {
    }

    /**
     * Pads the text with fill to width; alignment 0 aligns it right (fills in front), any other
     * value aligns it left.
     */
    @NotNull
    public static String pad(@NotNull String text, int width, int alignment, char fill) {
        if (text.length() >= width) {
            return text;
        }
        final String padding = String.valueOf(fill).repeat(width - text.length());
        return alignment == 0 ? padding + text : text + padding;
    }

    @NotNull
    public static String pad(@NotNull String text, int width, char fill) {
        return pad(text, width, 0, fill);
    }

    @NotNull
    public static String padToWidth(@NotNull String text, int width, char fill) {
        return pad(text, width, 0, fill);
    }

    /**
     * Splits at each occurrence of the literal separator; empty parts are dropped unless keepEmpty.
     */
    @NotNull
    public static List<String> split(@NotNull String text, @NotNull String separator, boolean keepEmpty) {
        final List<String> parts = new ArrayList<>();
        int start = 0;
        while (true) {
            final int end = text.indexOf(separator, start);
            final String part = end < 0 ? text.substring(start) : text.substring(start, end);
            if (keepEmpty || !part.isEmpty()) {
                parts.add(part);
            }
            if (end < 0) {
                return parts;
            }
            start = end + separator.length();
        }
    }

    @NotNull
    public static List<String> split(@NotNull String text, @NotNull String separator) {
        return split(text, separator, false);
    }

    /**
     * Splits into tokens that alternate between plain text and matches of the pattern, starting
     * with plain text (possibly empty).
     */
    @NotNull
    public static List<String> splitByPattern(@NotNull String text, @NotNull Pattern pattern) {
        final List<String> tokens = new ArrayList<>();
        final Matcher matcher = pattern.matcher(text);
        int start = 0;
        while (matcher.find()) {
            tokens.add(text.substring(start, matcher.start()));
            tokens.add(matcher.group());
            start = matcher.end();
        }
        tokens.add(text.substring(start));
        return tokens;
    }

    public static boolean isNullOrEmpty(@Nullable String text) {
        return text == null || text.isEmpty();
    }

    public static boolean isEmpty(@Nullable String text) {
        return isNullOrEmpty(text);
    }

    public static boolean isBlank(@Nullable String text) {
        return text == null || text.isBlank();
    }

    @Nullable
    public static String trimToNull(@Nullable String text) {
        return text == null || text.isBlank() ? null : text.trim();
    }

    /**
     * Trimmed; null for null or blank text.
     */
    @Nullable
    public static String normalize(@Nullable String text) {
        return trimToNull(text);
    }

    @Nullable
    public static String emptyToNull(@Nullable String text) {
        return isNullOrEmpty(text) ? null : text;
    }

    @Nullable
    public static String nullIfEmpty(@Nullable String text) {
        return emptyToNull(text);
    }

    @Nullable
    public static String fromString(@Nullable String text) {
        return emptyToNull(text);
    }

    @Nullable
    public static String nullIfBlank(@Nullable String text) {
        return isBlank(text) ? null : text;
    }

    @NotNull
    public static String nullToEmpty(@Nullable String text) {
        return text == null ? "" : text;
    }

    @NotNull
    public static String orEmpty(@Nullable String text) {
        return nullToEmpty(text);
    }

    @NotNull
    public static String orDefault(@Nullable String text) {
        return nullToEmpty(text);
    }

    /**
     * Text as the editor shows it: never null, with '\n' line ends.
     */
    @NotNull
    public static String prepare(@Nullable String text) {
        return nullToEmpty(text).replace("\r\n", "\n").replace('\r', '\n');
    }

    /**
     * Text as it is stored: as {@link #prepare}, without trailing white space.
     */
    @NotNull
    public static String clean(@Nullable String text) {
        return prepare(text).stripTrailing();
    }

    /**
     * Removes the given characters from the start (if leading) and the end (if trailing).
     */
    @NotNull
    public static String trimChars(@NotNull String text, @NotNull String chars, boolean leading, boolean trailing) {
        int start = 0;
        int end = text.length();
        if (leading) {
            while (start < end && chars.indexOf(text.charAt(start)) >= 0) {
                start++;
            }
        }
        if (trailing) {
            while (end > start && chars.indexOf(text.charAt(end - 1)) >= 0) {
                end--;
            }
        }
        return text.substring(start, end);
    }

    @NotNull
    public static String truncate(@NotNull String text, int maxLength) {
        return text.length() <= maxLength ? text : text.substring(0, maxLength);
    }

    /**
     * Cuts the text to maxLength characters, the last of which are the suffix.
     */
    @NotNull
    public static String truncate(@NotNull String text, int maxLength, @NotNull String suffix) {
        if (text.length() <= maxLength) {
            return text;
        }
        return text.substring(0, Math.max(0, maxLength - suffix.length())) + suffix;
    }

    /**
     * At most maxLength characters from start on.
     */
    @NotNull
    public static String truncate(@NotNull String text, int start, int maxLength) {
        final int from = Math.min(start, text.length());
        return text.substring(from, Math.min(text.length(), from + maxLength));
    }

    @NotNull
    public static String abbreviate(@NotNull String text, int maxLength) {
        return truncate(text, maxLength, "...");
    }

    @NotNull
    public static String getFirstLine(@Nullable String text) {
        final String value = nullToEmpty(text);
        final int end = value.indexOf('\n');
        return (end < 0 ? value : value.substring(0, end)).replace("\r", "");
    }

    /**
     * A trimmed e-mail address without enclosing angle brackets; null if it has no '@'.
     */
    @Nullable
    public static String normalizeEmail(@Nullable String email) {
        String value = trimToNull(email);
        if (value == null) {
            return null;
        }
        if (value.startsWith("<") && value.endsWith(">")) {
            value = value.substring(1, value.length() - 1).trim();
        }
        return value.indexOf('@') > 0 ? value : null;
    }

    /**
     * Reads a path value as Git writes it: trimmed, and if in double quotes, with its backslash
     * escapes resolved. Null for an empty value or a broken escape.
     */
    @Nullable
    public static String unescape(@Nullable String text) {
        final String value = trimToNull(text);
        if (value == null || value.length() < 2 || !value.startsWith("\"") || !value.endsWith("\"")) {
            return value;
        }
        final StringBuilder result = new StringBuilder();
        final String inner = value.substring(1, value.length() - 1);
        for (int i = 0; i < inner.length(); i++) {
            final char c = inner.charAt(i);
            if (c != '\\') {
                result.append(c);
                continue;
            }
            if (++i >= inner.length()) {
                return null;
            }
            final char e = inner.charAt(i);
            switch (e) {
                case 'n' -> result.append('\n');
                case 't' -> result.append('\t');
                case '"', '\\' -> result.append(e);
                default -> {
                    return null;
                }
            }
        }
        final String unescaped = result.toString();
        return unescaped.isEmpty() ? null : unescaped;
    }

    @NotNull
    public static String urlEncode(@NotNull String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }

    @NotNull
    public static String toHexString(@NotNull byte[] bytes) {
        final StringBuilder builder = new StringBuilder(bytes.length * 2);
        for (byte b : bytes) {
            builder.append(Character.forDigit((b >> 4) & 0xF, 16)).append(Character.forDigit(b & 0xF, 16));
        }
        return builder.toString();
    }

    /**
     * Appends the stream's bytes to the builder as hex pairs separated by spaces.
     */
    public static void readStream(@NotNull InputStream stream, @NotNull StringBuilder builder) {
        try {
            int b;
            boolean first = true;
            while ((b = stream.read()) >= 0) {
                if (!first) {
                    builder.append(' ');
                }
                first = false;
                builder.append(Character.forDigit(b >> 4, 16)).append(Character.forDigit(b & 0xF, 16));
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }
}
