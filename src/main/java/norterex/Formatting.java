package norterex;

import java.text.DateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * The header of a review comment in the details: bold author and date in the comment colour.
 */
final class Formatting {
    private Formatting() {
    }

    /** Sets the style and bold font; returns the style before, for {@link #endStyle}. */
    static @Nullable TextStyle beginStyle(@NotNull MessageSink sink, boolean bold, @NotNull String colorKey) {
        final TextStyle before = sink.getStyle();
        sink.setStyle(new TextStyle(colorKey));
        sink.setBold(bold);
        return before;
    }

    static void endStyle(@NotNull MessageSink sink, @Nullable TextStyle before) {
        sink.setBold(false);
        sink.setStyle(before);
    }

    /**
     * Writes the header of the comment; false (and nothing written) for a comment without text.
     */
    static boolean renderIfMatching(@NotNull VersionComment comment, @NotNull MessageSink sink, @NotNull DateFormat dateFormat,
                                    boolean bold, @NotNull String colorKey) {
        final ReviewComment reviewComment = comment.getComment();
        if (reviewComment.getText().isEmpty()) {
            return false;
        }
        final TextStyle before = beginStyle(sink, bold, colorKey);
        final Identity author = reviewComment.getAuthor();
        sink.append("Comment by " + author.getName() + " at " + dateFormat.format(author.getDate()));
        endStyle(sink, before);
        return true;
    }
}
