package norterex;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes a commit message to a text sink, turning the web addresses in it into links.
 */
public final class TreeLoader {
    private static final Pattern URL = Pattern.compile("\\bhttps?://[^\\s<>\"')\\]]+");

    /** Writes the text; null writes nothing. */
    public void process(@Nullable String text, @NotNull TextSink sink) {
        if (text == null) {
            return;
        }
        final Matcher matcher = URL.matcher(text);
        int start = 0;
        while (matcher.find()) {
            if (matcher.start() > start) {
                sink.appendText(text.substring(start, matcher.start()));
            }
            sink.appendLink(matcher.group(), matcher.group());
            start = matcher.end();
        }
        if (start < text.length()) {
            sink.appendText(text.substring(start));
        }
    }
}
