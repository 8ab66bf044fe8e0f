package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Receives text in pieces, plain or as links.
 */
public interface TextSink {
    void appendText(@NotNull String text);

    void appendLink(@NotNull String text, @NotNull String link);
}
