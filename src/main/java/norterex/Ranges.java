package norterex;

/**
 * Inclusive range checks on whole numbers.
 */
public final class Ranges
{
    private Ranges()
    {
    }

    /**
     * True when min &lt;= value &lt;= max.
     */
    public static boolean contains(long min, long value, long max)
    {
        return min <= value && value <= max;
    }

    /**
     * The same check as {@link #contains(long, long, long)}.
     */
    public static boolean inRange(long min, long value, long max)
    {
        return contains(min, value, max);
    }
}
