package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Searches the rows of a table by their text and brings the first matching row into view through
 * the reveal handler.
 */
public final class TableSearchHelper {
    @NotNull
    private final HitTester table;
    @NotNull
    private final SearchMatcher matcher;
    @NotNull
    private final RowTextPainter textPainter;
    @NotNull
    private final HighlightModel highlightModel;
    @NotNull
    private final RowRevealHandler revealHandler;

    private TableSearchHelper(@NotNull HitTester table, @NotNull SearchMatcher matcher, @NotNull RowTextPainter textPainter,
                              @NotNull HighlightModel highlightModel, @NotNull RowRevealHandler revealHandler) {
        this.table = table;
        this.matcher = matcher;
        this.textPainter = textPainter;
        this.highlightModel = highlightModel;
        this.revealHandler = revealHandler;
    }

    @NotNull
    public static TableSearchHelper install(@NotNull HitTester table, @NotNull SearchMatcher matcher,
                                            @NotNull RowTextPainter textPainter, @NotNull HighlightModel highlightModel,
                                            @NotNull RowRevealHandler revealHandler) {
        return new TableSearchHelper(table, matcher, textPainter, highlightModel, revealHandler);
    }

    /**
     * Remembers the text in the highlight model and reveals the first row whose text matches it;
     * false when no row matches.
     */
    public boolean show(@NotNull SearchTarget target) {
        highlightModel.setText(target.text());
        for (TableRow row : (List<TableRow>) table.getRows()) {
            if (matcher.matches(textPainter.getText(row), target.text()) && revealHandler.canReveal(row)) {
                revealHandler.reveal(row, target.select());
                return true;
            }
        }
        return false;
    }
}
