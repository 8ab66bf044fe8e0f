package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;

/**
 * The header of a hosting comment in the details: author and date.
 */
final class CommentRenderer {
    private CommentRenderer() {
    }

    /** Writes the header; false (nothing written) for a comment without text. */
    static boolean renderHeader(@NotNull CommitComment comment, @NotNull MessageSink sink, @NotNull DateFormat dateFormat,
                                @NotNull TextStyle headerStyle, @NotNull TextStyle bodyStyle) {
        final Comment c = comment.getComment();
        if (c.getText().isEmpty()) {
            return false;
        }
        sink.append(c.getAuthor() + " at " + dateFormat.format(c.getDate()), headerStyle);
        sink.newLines(1);
        sink.setStyle(bodyStyle);
        return true;
    }
}
