package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a line comment of a thread as text: author and date, then the text.
 */
final class TextRenderer {
    private TextRenderer() {
    }

    static void render(@NotNull ThreadComment comment, @NotNull MessageSink sink, @NotNull DateFormat dateFormat) {
        final Identity author = comment.getComment().getAuthor();
        sink.appendEmphasis(author.getName());
        sink.appendStyled(" at " + dateFormat.format(author.getDate()), new TextStyle(Styles.AUXILIARY));
        sink.newLines(1);
        comment.render(sink);
    }
}
