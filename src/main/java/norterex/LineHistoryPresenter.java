/*
 * Turns an annotated line into the text of each table column, using the formatter and date format
 * handed in by setFormat and remembering one selected line. Until setFormat runs, both formats are
 * null and the commit and date cells come out empty.
 */
package norterex;

import java.text.DateFormat;

import org.eclipse.swt.widgets.Display;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the columns of a line table show for a line: the revision's short name, author, date, line
 * number and text; the selected line is shown bold.
 */
public final class LineHistoryPresenter {
    @Nullable
    private AnnotationFormatter formatter;
    @Nullable
    private DateFormat dateFormat;
    @Nullable
    private AnnotatedLine selectedLine;

    public LineHistoryPresenter(@NotNull ContentFactory contentFactory, @NotNull Display display) {
    }

    void setFormat(@NotNull AnnotationFormatter formatter, @NotNull DateFormat dateFormat) {
        this.formatter = formatter;
        this.dateFormat = dateFormat;
    }

    public void setSelectedLine(@Nullable AnnotatedLine selectedLine) {
        this.selectedLine = selectedLine;
    }

    public boolean isSelectedLine(@NotNull AnnotatedLine line) {
        // Compares by identity, so only the very instance passed to setSelectedLine counts, not a
        // line that is merely equal to it.
        return line == selectedLine;
    }

    @NotNull
    public String getText(@NotNull AnnotatedLine line, int index, int column) {
        Revision revision = line.getRevision();
        switch (column) {
            case TextViewer.COMMIT:
                // A line without a revision leaves the commit, author and date cells empty instead
                // of failing on null.
                return revision != null && formatter != null ? formatter.getRevisionText(revision) : "";
            case TextViewer.AUTHOR:
                return revision != null ? revision.getAuthor() : "";
            case TextViewer.DATE:
                return revision != null && dateFormat != null ? dateFormat.format(revision.getDate()) : "";
            case TextViewer.LINE:
                return String.valueOf(index + 1);
            default:
                return line.getText();
        }
    }
}
