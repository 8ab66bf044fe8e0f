package norterex;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link MessageSink} that keeps what is written as runs of text with their bold flag and style,
 * so a row can be painted run by run or read as plain text.
 */
public final class MessageBuffer implements MessageSink {

    /** A piece of text written with one bold flag and one style. */
    public record Run(@NotNull String text, boolean bold, @Nullable TextStyle style) {
    }

    private final List<Run> runs = new ArrayList<>();
    private final StringBuilder text = new StringBuilder();
    private boolean bold;
    @Nullable
    private TextStyle style;

    @Override
    public void append(@NotNull String text) {
        append(text, style);
    }

    @Override
    public void append(@NotNull String text, @Nullable TextStyle style) {
        if (text.isEmpty())
            return;
        runs.add(new Run(text, bold, style));
        this.text.append(text);
    }

    /** Links are kept as their text. */
    @Override
    public void appendLink(@NotNull String text, @NotNull String target) {
        append(text);
    }

    @Override
    public void newLines(int count) {
        append("\n".repeat(Math.max(0, count)));
    }

    @Override
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    /** Plain text keeps no strikeout. */
    @Override
    public void setStrikeout(boolean strikeout) {
    }

    @Override
    public void setStyle(@Nullable TextStyle style) {
        this.style = style;
    }

    @Override
    @Nullable
    public TextStyle getStyle() {
        return style;
    }

    /** Plain text has no columns. */
    @Override
    public void setColumn(int column) {
    }

    /** Plain text has no indent levels. */
    @Override
    public void setLevel(int level) {
    }

    @Override
    public int length() {
        return text.length();
    }

    @NotNull
    public String getText() {
        return text.toString();
    }

    @NotNull
    public List<Run> getRuns() {
        return runs;
    }
}
