package norterex;

/**
 * Sleeps for a while. An interrupt ends the sleep early and stays set on the thread.
 */
public final class DelayUtil {
    private DelayUtil() {
    }

    public static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public static void sleep(double seconds) {
        sleep((long) (seconds * 1000));
    }

    public static void pause(double seconds) {
        sleep(seconds);
    }

    public static void sleepSeconds(double seconds) {
        sleep(seconds);
    }
}
