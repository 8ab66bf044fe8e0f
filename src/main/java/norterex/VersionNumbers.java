package norterex;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Version names split into parts, for suggesting the next Git-Flow release or hotfix name: each run
 * of digits is an Integer part, each run of other characters a String part, so "1.4.2" gives
 * [1, ".", 4, ".", 2].
 */
public final class VersionNumbers {

    private VersionNumbers() {
    }

    /**
     * The parts of the highest version among names, as a new list. Only names starting with a digit
     * count; they are compared by at most their first {@code significantNumbers} numbers, and a
     * tie goes to the name with more parts.
     *
     * @return null if no name is a version
     */
    @Nullable
    public static List<Object> maxParts(@NotNull Collection<String> names, int significantNumbers) {
        List<Object> best = null;
        for (String name : names) {
            if (name.isEmpty() || !Character.isDigit(name.charAt(0))) {
                continue;
            }
            final List<Object> parts = split(name);
            if (best == null) {
                best = parts;
                continue;
            }
            final int result = compare(parts, best, significantNumbers);
            if (result > 0 || result == 0 && parts.size() > best.size()) {
                best = parts;
            }
        }
        return best;
    }

    /**
     * The parts put back together.
     */
    @NotNull
    public static String join(@NotNull List<?> parts) {
        final StringBuilder builder = new StringBuilder();
        for (Object part : parts) {
            builder.append(part);
        }
        return builder.toString();
    }

    @NotNull
    private static List<Object> split(@NotNull String name) {
        final List<Object> parts = new ArrayList<>();
        int start = 0;
        while (start < name.length()) {
            final boolean digits = Character.isDigit(name.charAt(start));
            int end = start;
            while (end < name.length() && Character.isDigit(name.charAt(end)) == digits) {
                end++;
            }
            final String text = name.substring(start, end);
            if (digits) {
                try {
                    parts.add(Integer.valueOf(text));
                } catch (NumberFormatException ex) {
                    parts.add(text);
                }
            } else {
                parts.add(text);
            }
            start = end;
        }
        return parts;
    }

    private static int compare(@NotNull List<Object> first, @NotNull List<Object> second, int significantNumbers) {
        final List<Integer> firstNumbers = numbers(first, significantNumbers);
        final List<Integer> secondNumbers = numbers(second, significantNumbers);
        for (int i = 0; i < Math.max(firstNumbers.size(), secondNumbers.size()); i++) {
            final int a = i < firstNumbers.size() ? firstNumbers.get(i) : -1;
            final int b = i < secondNumbers.size() ? secondNumbers.get(i) : -1;
            if (a != b) {
                return Integer.compare(a, b);
            }
        }
        return 0;
    }

    @NotNull
    private static List<Integer> numbers(@NotNull List<Object> parts, int limit) {
        final List<Integer> numbers = new ArrayList<>();
        for (Object part : parts) {
            if (numbers.size() == limit) {
                break;
            }
            if (part instanceof Integer number) {
                numbers.add(number);
            }
        }
        return numbers;
    }
}
