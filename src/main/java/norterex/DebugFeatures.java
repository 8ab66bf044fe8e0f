package norterex;

/**
 * Features only for finding faults, e.g. the debug command of the command server; on with the
 * property "debug.features" or in a development build.
 */
public final class DebugFeatures {
    public static final boolean enabled = Defaults.getBoolean("debug.features", BuildFlags.isDevelopment());

    private DebugFeatures() {
    }
}
