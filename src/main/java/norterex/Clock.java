package norterex;

/**
 * The time source for measuring durations.
 */
public interface Clock {
    /**
     * The current time in milliseconds.
     */
    static long now() {
        return System.currentTimeMillis();
    }
}
