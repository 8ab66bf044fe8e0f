package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Receives styled text: plain and styled runs, links, line breaks, and the current bold,
 * strike-out, style, column and indentation level that apply to the text appended next.
 */
public interface MessageSink {
    void append(@NotNull String text);

    /**
     * Appends the text in the style, then goes on with the current style.
     */
    void append(@NotNull String text, @Nullable TextStyle style);

    void appendLink(@NotNull String text, @NotNull String target);

    void newLines(int count);

    void setBold(boolean bold);

    void setStrikeout(boolean strikeout);

    void setStyle(@Nullable TextStyle style);

    @Nullable
    TextStyle getStyle();

    /**
     * Continues the current line at the given column.
     */
    void setColumn(int column);

    /**
     * Sets the indentation level of the following lines.
     */
    void setLevel(int level);

    /**
     * The number of characters appended so far.
     */
    int length();

    /**
     * Appends the text as a link to the target.
     */
    default void append(@NotNull String text, @NotNull String target) {
        appendLink(text, target);
    }

    default void appendStyled(@NotNull String text, @Nullable TextStyle style) {
        append(text, style);
    }

    default void appendStyled(@NotNull String text, @NotNull ThemeColor color) {
        append(text, new TextStyle(color));
    }

    default void appendLineBreaks(int count) {
        newLines(count);
    }

    default void appendNewLines(int count) {
        newLines(count);
    }

    default void appendPlain(@NotNull String text) {
        append(text);
    }

    default void appendBold(@NotNull String text) {
        setBold(true);
        append(text);
        setBold(false);
    }

    default void appendStrong(@NotNull String text) {
        appendBold(text);
    }

    default void appendEmphasis(@NotNull String text) {
        appendBold(text);
    }

    default void appendEmphasized(@NotNull String text) {
        appendBold(text);
    }

    default void indent(int level) {
        setLevel(level);
    }
}
