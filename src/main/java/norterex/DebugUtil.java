package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Helpers for debug log lines.
 */
final class DebugUtil {

    private DebugUtil() {
    }

    /**
     * Tells objects apart in a log line by their identity, e.g. " (LogState@1b6d3586)", so one can
     * see whether two lines speak of the same instance.
     */
    static String describe(@Nullable Object o) {
        if (o == null) {
            return " (null)";
        }
        return " (" + o.getClass().getSimpleName() + "@" + Integer.toHexString(System.identityHashCode(o)) + ")";
    }
}
