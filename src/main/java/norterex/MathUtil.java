package norterex;

/**
 * Small integer helpers the layouts use.
 */
public final class MathUtil {
    private MathUtil() {
    }

    /** The largest of the values (at least one). */
    public static int max(int first, int... others) {
        int result = first;
        for (int value : others) {
            result = Math.max(result, value);
        }
        return result;
    }
}
