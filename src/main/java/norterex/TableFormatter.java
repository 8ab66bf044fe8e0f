package norterex;

import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Text tables of a key column and a value column.
 */
public final class TableFormatter {
    private TableFormatter() {
    }

    /**
     * Sorts the rows in place (a stable sort) and returns a line per row: its key, padded to the
     * widest key when alignKeys is set, a space and its value.
     */
    @NotNull
    public static <T> List<String> format(@NotNull List<T> rows, @NotNull Comparator<? super T> order, @NotNull Function<T, String> key,
                                          @NotNull Function<T, String> value, boolean alignKeys) {
        rows.sort(order);
        int width = 0;
        if (alignKeys) {
            for (T row : rows) {
                width = Math.max(width, key.apply(row).length());
            }
        }
        List<String> lines = new ArrayList<>();
        for (T row : rows) {
            lines.add(PathUtils.pad(key.apply(row), width, 1, ' ') + " " + value.apply(row));
        }
        return lines;
    }

    /** Prints each line; flushes the writer afterwards when flush is set. */
    public static void print(@NotNull List<String> lines, @NotNull PrintWriter writer, boolean flush) {
        for (String line : lines) {
            writer.println(line);
        }
        if (flush) {
            writer.flush();
        }
    }
}
