package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * Renders a hosting comment as text: author and date, then the text.
 */
final class CommentPrinter {
    private CommentPrinter() {
    }

    static void print(@NotNull CommentItem item, @NotNull MessageSink sink, @NotNull DateFormat dateFormat) {
        final Comment comment = item.getComment();
        sink.appendEmphasis(comment.getAuthor());
        sink.appendStyled(" at " + dateFormat.format(comment.getDate()), new TextStyle(Styles.AUXILIARY));
        sink.newLines(1);
        sink.append(comment.getText());
    }
}
