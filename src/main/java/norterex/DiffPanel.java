package norterex;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a diff preview: the side's lines, with the lines of changed blocks on a coloured
 * background, and the comment rows its row filter has for the shown file, each under its line.
 */
public final class DiffPanel implements FilterContext
{
    private final boolean left;
    @Nullable
    private StyledText text;
    /** The comment rows shown, each a canvas under its (0-based) line that the filter paints. */
    private final List<Row> rows = new ArrayList<>();

    DiffPanel(boolean left)
    {
        this.left = left;
    }

    @NotNull
    StyledText createControl(@NotNull Composite parent)
    {
        text = new StyledText(parent, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setFont(parent.getDisplay().getSystemFont());
        text.addPaintListener(event -> placeRows());
        return text;
    }

    @Nullable
    StyledText getControl()
    {
        return text;
    }

    /**
     * Shows the lines; the lines of each edit's range on this side (A on the left, B on the right)
     * get a background: red for removed, green for added.
     */
    void show(@NotNull List<String> lines, @Nullable EditList edits)
    {
        final StyledText control = text;
        if (control == null || control.isDisposed())
        {
            return;
        }
        disposeRows();
        control.setText(String.join("\n", lines));
        control.setLineBackground(0, control.getLineCount(), null);
        if (edits == null)
        {
            return;
        }
        final Color color = control.getDisplay().getSystemColor(left ? SWT.COLOR_RED : SWT.COLOR_GREEN);
        for (Edit edit : edits)
        {
            final int begin = left ? edit.getBeginA() : edit.getBeginB();
            final int end = Math.min(left ? edit.getEndA() : edit.getEndB(), control.getLineCount());
            if (begin < end)
            {
                control.setLineBackground(begin, end - begin, color);
            }
        }
    }

    /**
     * Shows the comments the filter has for the item's file, each on a row under its line; the
     * filter paints each row and gives its text as the row's tooltip.
     */
    void showRows(@NotNull RowFilter filter, @NotNull FileSelectionSummary item)
    {
        final StyledText control = text;
        if (control == null || control.isDisposed())
        {
            return;
        }
        disposeRows();
        for (Object match : filter.accepts(this) ? filter.listMatches(item, this) : List.of())
        {
            // A comment on the file as a whole (line 0) has no line to be shown under.
            if (match instanceof CommentView comment && comment.getTargetLine() > 0 && comment.getTargetLine() <= control.getLineCount())
            {
                final Canvas canvas = new Canvas(control, SWT.NONE);
                canvas.setData(comment);
                canvas.addPaintListener(event -> filter.accepts(0, canvas.getSize().x, canvas, event.gc));
                final MessageBuffer tip = new MessageBuffer();
                if (filter.accepts(canvas, tip))
                {
                    canvas.setToolTipText(tip.getText());
                }
                rows.add(new Row(comment.getTargetLine() - 1, canvas));
            }
        }
        rows.sort(Comparator.comparingInt(Row::line));
        // Asks the lines' spacing anew: the lines with comments leave room below them for their rows.
        control.setLineSpacingProvider(null);
        control.setLineSpacingProvider(line -> {
            final int count = (int) rows.stream().filter(row -> row.line() == line).count();
            return count > 0 ? count * control.getLineHeight() : null;
        });
        placeRows();
    }

    private void disposeRows()
    {
        rows.forEach(row -> row.canvas().dispose());
        rows.clear();
    }

    /** Puts each comment row below its line, the rows of one line in their order. */
    private void placeRows()
    {
        final StyledText control = text;
        if (control == null || control.isDisposed())
        {
            return;
        }
        final int height = control.getLineHeight();
        final int width = control.getClientArea().width;
        int previous = -1;
        int y = 0;
        for (Row row : rows)
        {
            y = row.line() == previous ? y + height : control.getLinePixel(row.line()) + height;
            previous = row.line();
            row.canvas().setBounds(0, y, width, height);
        }
    }

    void clear()
    {
        show(Collections.emptyList(), null);
    }

    /**
     * Where the side is scrolled to and where its caret is, as of now.
     */
    @NotNull
    public PanelState getLeftPanelState()
    {
        final StyledText control = text;
        if (control == null || control.isDisposed())
        {
            return new Position(0, 0);
        }
        return new Position(control.getTopIndex(), control.getCaretOffset());
    }

    /**
     * The caret's line, counting from 1 as the file's lines and their comments do, or null while
     * the side shows nothing.
     */
    @Nullable
    Integer getCaretLine()
    {
        final StyledText control = text;
        if (control == null || control.isDisposed() || control.getCharCount() == 0)
        {
            return null;
        }
        return control.getLineAtOffset(control.getCaretOffset()) + 1;
    }

    private record Position(int topIndex, int caretOffset) implements PanelState
    {
    }

    private record Row(int line, @NotNull Canvas canvas)
    {
    }
}
