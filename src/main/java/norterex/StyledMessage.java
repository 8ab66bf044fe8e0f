/*
 * Builds plain text in one buffer and records a StyleRange only for pieces written while bold or
 * strike-out is on, or that carry a link. Each range takes its start from the buffer length just
 * before its piece is appended. Bold and strike-out are flags set beforehand and apply to every
 * later piece until cleared. Nothing reaches a control until writeTo copies the buffer and ranges
 * in one go.
 */
package norterex;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyleRange;
import org.eclipse.swt.custom.StyledText;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A {@link MessageSink} that collects text with bold, strike-out and link ranges and writes it
 * into a {@link StyledText}. A link range keeps its target in {@link StyleRange#data}, where
 * {@link LinkSupport} finds it. Columns and levels are not kept: the text flows on.
 */
public final class StyledMessage implements MessageSink {
    private final StringBuilder text = new StringBuilder();
    private final List<StyleRange> ranges = new ArrayList<>();
    private boolean bold;
    private boolean strikeout;
    @Nullable
    private TextStyle style;

    @Override
    public void append(@NotNull String text) {
        append(text, style);
    }

    @Override
    public void append(@NotNull String text, @Nullable TextStyle style) {
        addRange(text, null);
    }

    @Override
    public void appendLink(@NotNull String text, @NotNull String target) {
        addRange(text, target);
    }

    private void addRange(@NotNull String text, @Nullable String link) {
        // Empty pieces are dropped so no zero-length range is recorded.
        if (text.isEmpty()) {
            return;
        }
        if (bold || strikeout || link != null) {
            final StyleRange range = new StyleRange();
            // The start is read before the append below; swapping the two would shift every range
            // by its piece's length, e.g. after "ab" a bold "cd" gets start 2 and length 2.
            range.start = this.text.length();
            range.length = text.length();
            range.fontStyle = bold ? SWT.BOLD : SWT.NORMAL;
            range.strikeout = strikeout;
            if (link != null) {
                range.underline = true;
                range.underlineStyle = SWT.UNDERLINE_LINK;
                range.data = link;
            }
            ranges.add(range);
        }
        this.text.append(text);
    }

    @Override
    public void newLines(int count) {
        // Negative counts are clamped to zero because String.repeat throws on a negative count.
        text.append("\n".repeat(Math.max(0, count)));
    }

    @Override
    public void setBold(boolean bold) {
        this.bold = bold;
    }

    @Override
    public void setStrikeout(boolean strikeout) {
        this.strikeout = strikeout;
    }

    @Override
    public void setStyle(@Nullable TextStyle style) {
        this.style = style;
    }

    @Nullable
    @Override
    public TextStyle getStyle() {
        return style;
    }

    @Override
    public void setColumn(int column) {
    }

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

    /** Replaces the control's text and styles. */
    public void writeTo(@NotNull StyledText control) {
        // The text is set first so the range offsets are checked against the new content rather
        // than the old.
        control.setText(text.toString());
        control.setStyleRanges(ranges.toArray(new StyleRange[0]));
    }
}
