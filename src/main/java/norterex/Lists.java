package norterex;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.jetbrains.annotations.NotNull;

/**
 * Small list operations.
 */
public final class Lists {
    private Lists() {
    }

    /**
     * Makes target hold exactly the items of source, in their order.
     */
    public static <T> void replace(@NotNull List<T> target, @NotNull Collection<? extends T> source) {
        target.clear();
        target.addAll(source);
    }

    /**
     * Inserts item into the sorted list, after the items equal to it.
     */
    public static <T> void insertSorted(@NotNull List<T> list, T item, @NotNull Comparator<? super T> comparator) {
        int index = Collections.binarySearch(list, item, comparator);
        if (index < 0) {
            index = -index - 1;
        } else {
            while (index < list.size() && comparator.compare(list.get(index), item) == 0) {
                index++;
            }
        }
        list.add(index, item);
    }
}
