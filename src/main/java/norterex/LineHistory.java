package norterex;

import java.text.DateFormat;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * The rows an annotate table shows: the lines of one revision of a file, or the history of one
 * line; dates are shown with the date format.
 */
public final class LineHistory {
    private final List<AnnotatedLine> lines;
    private final DateFormat dateFormat;

    public LineHistory(@NotNull List<AnnotatedLine> lines, @NotNull DateFormat dateFormat) {
        this.lines = lines;
        this.dateFormat = dateFormat;
    }

    @NotNull
    public List<AnnotatedLine> getLines() {
        return lines;
    }

    @NotNull
    public DateFormat getDateFormat() {
        return dateFormat;
    }
}
