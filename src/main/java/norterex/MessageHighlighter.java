package norterex;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Writes commit messages into a row's text, with the terms a filter matches shown in the
 * highlight style.
 */
public final class MessageHighlighter {
    static final TextStyle highlightStyle = new TextStyle("log.graph.highlight.foreground");

    /**
     * The terms to highlight for the layout's filter. A {@link WalkFilter} selects commits by the
     * repository's configuration, not by text, so it gives none.
     */
    @NotNull
    public List<String> getHighlights(@Nullable WalkFilter filter) {
        return Collections.emptyList();
    }

    /**
     * Appends the message; every case-insensitive occurrence of a term is written in the highlight
     * style, the rest in the sink's current style.
     */
    public static void appendMessage(@Nullable String message, @NotNull List<String> highlights,
                                     @NotNull MessageSink output) {
        if (message == null)
            return;
        final String lower = message.toLowerCase(Locale.ROOT);
        int pos = 0;
        while (pos < message.length()) {
            int bestStart = -1;
            int bestEnd = -1;
            for (String term : highlights) {
                if (term.isEmpty())
                    continue;
                final int start = lower.indexOf(term.toLowerCase(Locale.ROOT), pos);
                if (start >= 0 && (bestStart < 0 || start < bestStart)) {
                    bestStart = start;
                    bestEnd = start + term.length();
                }
            }
            if (bestStart < 0) {
                output.append(message.substring(pos));
                return;
            }
            if (bestStart > pos)
                output.append(message.substring(pos, bestStart));
            output.append(message.substring(bestStart, bestEnd), highlightStyle);
            pos = bestEnd;
        }
    }
}
