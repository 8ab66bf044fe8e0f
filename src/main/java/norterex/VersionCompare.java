/*
 * Gives -1, 0 or 1 orderings where null ranks below any value; the String overload walks both
 * strings together, comparing whole digit runs as numbers and other characters one by one.
 */
package norterex;

import java.util.Comparator;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Null-safe comparisons for sort orders; null sorts first. Strings compare as versions: runs of
 * digits compare by their number, so "3.4" comes before "3.20".
 */
public final class VersionCompare {
    private VersionCompare() {
    }

    @SuppressWarnings({"rawtypes", "unchecked"})
    public static int compare(@Nullable Comparable a, @Nullable Comparable b) {
        // The same reference, including both null, is equal.
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        // signum reduces any compareTo result to -1, 0 or 1.
        return Integer.signum(a.compareTo(b));
    }

    public static int compare(@Nullable String a, @Nullable String b) {
        if (a == null || b == null) {
            return compare((Comparable<String>) a, (Comparable<String>) b);
        }
        int i = 0;
        int j = 0;
        while (i < a.length() && j < b.length()) {
            final char ca = a.charAt(i);
            final char cb = b.charAt(j);
            // Both sides are at a digit, so whole runs are compared: for "3.4" and "3.20" the runs
            // "4" and "20" give -1.
            if (Character.isDigit(ca) && Character.isDigit(cb)) {
                final int endA = digitsEnd(a, i);
                final int endB = digitsEnd(b, j);
                final int diff = compareNumbers(a.substring(i, endA), b.substring(j, endB));
                if (diff != 0) {
                    return diff;
                }
                i = endA;
                j = endB;
            } else {
                // Other characters compare by char code, so case matters: "B" sorts before "a".
                if (ca != cb) {
                    return ca < cb ? -1 : 1;
                }
                i++;
                j++;
            }
        }
        // All parts compared equal, so the side with characters left is greater: "1.2" comes
        // before "1.2.1". Leading zeros are ignored, so "v07" equals "v7".
        return Integer.compare(a.length() - i, b.length() - j);
    }

    public static <T> int compare(@Nullable T a, @Nullable T b, @NotNull Comparator<? super T> order) {
        if (a == b) {
            return 0;
        }
        if (a == null) {
            return -1;
        }
        if (b == null) {
            return 1;
        }
        return Integer.signum(order.compare(a, b));
    }

    public static int compareInts(int a, int b) {
        return Integer.compare(a, b);
    }

    private static int digitsEnd(String s, int start) {
        int end = start;
        while (end < s.length() && Character.isDigit(s.charAt(end))) {
            end++;
        }
        return end;
    }

    private static int compareNumbers(String a, String b) {
        final String x = stripZeros(a);
        final String y = stripZeros(b);
        // After stripping zeros, a longer run is the larger number; equal lengths compare digit by
        // digit.
        if (x.length() != y.length()) {
            return x.length() < y.length() ? -1 : 1;
        }
        return Integer.signum(x.compareTo(y));
    }

    private static String stripZeros(String digits) {
        int k = 0;
        // Stops before the last digit, so "000" becomes "0" rather than empty.
        while (k < digits.length() - 1 && digits.charAt(k) == '0') {
            k++;
        }
        return digits.substring(k);
    }
}
