package norterex;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.function.Function;

import org.jetbrains.annotations.NotNull;

/**
 * Collection helpers. Every method returns a new collection and leaves its arguments unchanged,
 * except {@link #insertSorted}.
 */
public final class ListUtil {
    private ListUtil() {
    }

    @NotNull
    public static <T> List<T> sorted(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> order) {
        final List<T> result = new ArrayList<>(items);
        result.sort(order);
        return result;
    }

    @NotNull
    public static <T> List<T> sortedCopy(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> order) {
        return sorted(items, order);
    }

    @NotNull
    public static <T> List<T> sort(@NotNull Collection<? extends T> items, @NotNull Comparator<? super T> order) {
        return sorted(items, order);
    }

    /**
     * Inserts the item at its place in the sorted list: before the equal items if beforeEqual,
     * else after them.
     */
    public static <T> void insertSorted(@NotNull List<T> list, T item, @NotNull Comparator<? super T> order, boolean beforeEqual) {
        int low = 0;
        int high = list.size();
        while (low < high) {
            final int mid = (low + high) >>> 1;
            final int cmp = order.compare(list.get(mid), item);
            if (cmp < 0 || cmp == 0 && !beforeEqual) {
                low = mid + 1;
            } else {
                high = mid;
            }
        }
        list.add(low, item);
    }

    /**
     * The index of the item itself (not of an equal one) in the list, or -1.
     */
    public static int indexOf(@NotNull List<?> list, Object item) {
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i) == item) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The index of the item itself (not of an equal one) in the array, or -1.
     */
    public static int indexOf(@NotNull Object[] array, Object item) {
        return indexOf(Arrays.asList(array), item);
    }

    /**
     * All items of the collections, each once, in order of first appearance.
     */
    @SafeVarargs
    @NotNull
    public static <T> Set<T> union(@NotNull Collection<? extends T>... collections) {
        final Set<T> result = new LinkedHashSet<>();
        for (Collection<? extends T> collection : collections) {
            result.addAll(collection);
        }
        return result;
    }

    @SafeVarargs
    @NotNull
    public static <T> Set<T> concat(@NotNull Collection<? extends T>... collections) {
        return union(collections);
    }

    @SafeVarargs
    @NotNull
    public static <T> Set<T> setOf(T first, T... rest) {
        final Set<T> result = new LinkedHashSet<>();
        result.add(first);
        result.addAll(Arrays.asList(rest));
        return result;
    }

    @NotNull
    public static <T> List<T> toList(@NotNull Iterable<? extends T> items) {
        final List<T> result = new ArrayList<>();
        for (T item : items) {
            result.add(item);
        }
        return result;
    }

    @NotNull
    public static <T> List<T> copyOf(@NotNull Collection<? extends T> items) {
        return new ArrayList<>(items);
    }

    @NotNull
    public static <T> List<T> snapshot(@NotNull Collection<? extends T> items) {
        return new ArrayList<>(items);
    }

    @NotNull
    public static <T> List<T> reverse(@NotNull Collection<? extends T> items) {
        final List<T> result = new ArrayList<>(items);
        Collections.reverse(result);
        return result;
    }

    @NotNull
    public static <T, R> List<R> map(@NotNull Collection<? extends T> items, @NotNull Function<? super T, ? extends R> function) {
        final List<R> result = new ArrayList<>(items.size());
        for (T item : items) {
            result.add(function.apply(item));
        }
        return result;
    }
}
