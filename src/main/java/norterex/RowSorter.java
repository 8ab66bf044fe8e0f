package norterex;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Puts the rows of a graph table in the layout's order.
 */
final class RowSorter {
    private RowSorter() {
    }

    @NotNull
    static List<Commit> sort(@NotNull List<Commit> rows, @NotNull Comparator<Commit> order) {
        final List<Commit> sorted = new ArrayList<>(rows);
        sorted.sort(order);
        return sorted;
    }
}
