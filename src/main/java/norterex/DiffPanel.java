package norterex;

import java.util.Collections;
import java.util.List;

import org.eclipse.jgit.diff.Edit;
import org.eclipse.jgit.diff.EditList;
import org.eclipse.swt.SWT;
import org.eclipse.swt.custom.StyledText;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.widgets.Composite;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * One side of a diff preview: the side's lines, with the lines of changed blocks on a coloured
 * background.
 */
public final class DiffPanel
{
    private final boolean left;
    @Nullable
    private StyledText text;

    DiffPanel(boolean left)
    {
        this.left = left;
    }

    @NotNull
    StyledText createControl(@NotNull Composite parent)
    {
        text = new StyledText(parent, SWT.READ_ONLY | SWT.H_SCROLL | SWT.V_SCROLL);
        text.setFont(parent.getDisplay().getSystemFont());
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
     * The caret's line, or null while the side shows nothing.
     */
    @Nullable
    Integer getCaretLine()
    {
        final StyledText control = text;
        if (control == null || control.isDisposed() || control.getCharCount() == 0)
        {
            return null;
        }
        return control.getLineAtOffset(control.getCaretOffset());
    }

    private record Position(int topIndex, int caretOffset) implements PanelState
    {
    }
}
