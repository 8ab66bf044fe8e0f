package norterex;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the Investigate view's blame shows in numbers: its lines, how many of them the shown
 * commit changed, and the widest line in columns (tabs expanded to the tab size).
 */
public record BlameSummary(@Nullable BlameCommit commit, int lineCount, int changedLineCount, int maximumColumns) {

    @NotNull
    public static BlameSummary empty() {
        return new BlameSummary(null, 0, 0, 0);
    }

    @NotNull
    public static BlameSummary of(@NotNull List<BlameDisplayRow> rows, @NotNull BlameCommit commit, int tabSize) {
        int changed = 0;
        int maximumColumns = 0;
        for (BlameDisplayRow row : rows) {
            if (row.isDiff()) {
                changed++;
            }
            final BlameLine line = row.getLine();
            if (line != null) {
                int columns = 0;
                for (char c : line.getText().stripTrailing().toCharArray()) {
                    columns = c == '\t' ? (columns / tabSize + 1) * tabSize : columns + 1;
                }
                maximumColumns = Math.max(maximumColumns, columns);
            }
        }
        return new BlameSummary(commit, rows.size(), changed, maximumColumns);
    }
}
