package norterex;

/**
 * Debug mode adds costly self-checks; it is on in debug runs ({@code norterex.debug=true}).
 */
public final class DebugMode {
    private DebugMode() {
    }

    public static boolean isActive() {
        return BuildFlags.isDebug();
    }
}
