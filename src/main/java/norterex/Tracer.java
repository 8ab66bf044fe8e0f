package norterex;

import java.util.concurrent.CancellationException;

/**
 * Cancellation point of long loops: every 65536 calls of {@link #tick()} on a thread it checks
 * whether that thread has been interrupted.
 */
public final class Tracer {
    private static final ThreadLocal<int[]> COUNT = ThreadLocal.withInitial(() -> new int[1]);

    private Tracer() {
    }

    /** @throws CancellationException when the current thread has been interrupted */
    public static void tick() {
        final int[] count = COUNT.get();
        if ((++count[0] & 0xFFFF) == 0 && Thread.currentThread().isInterrupted()) {
            throw new CancellationException("Interrupted");
        }
    }
}
