package norterex;

import org.jetbrains.annotations.Nullable;

/**
 * Flags of the build. A normal run is a release build; the system property
 * {@code norterex.development=true} selects a development build and {@code norterex.debug=true}
 * the debug output.
 */
public final class BuildFlags {
    public static final boolean DEVELOPMENT = Boolean.getBoolean("norterex.development");
    public static final boolean IS_DEVELOPMENT = DEVELOPMENT;
    /** Extra checks of the commit flags in the tracking graph. */
    public static final boolean VERIFY_FLAGS = DEVELOPMENT;
    /** JGit may not read from pipes. */
    public static final boolean disallowReadPipe = false;

    private static final boolean DEBUG = Boolean.getBoolean("norterex.debug");

    private BuildFlags() {
    }

    public static boolean isRelease() {
        return !DEVELOPMENT;
    }

    public static boolean isDevelopment() {
        return DEVELOPMENT;
    }

    public static boolean isDevelopmentBuild() {
        return DEVELOPMENT;
    }

    public static boolean isDebugBuild() {
        return DEVELOPMENT;
    }

    public static boolean isStrict() {
        return DEVELOPMENT;
    }

    public static boolean isDebug() {
        return DEBUG;
    }

    public static boolean isDebugEnabled() {
        return DEBUG;
    }

    public static boolean isEnabled() {
        return DEBUG;
    }

    /**
     * A restricted build is an internal one; release and development builds are not.
     */
    public static boolean isRestricted() {
        return false;
    }

    /**
     * A test run sets the system property {@code norterex.testing=true}.
     */
    public static boolean isTesting() {
        return Boolean.getBoolean("norterex.testing");
    }

    public static boolean isAssertionsOn() {
        return BuildFlags.class.desiredAssertionStatus();
    }

    public static boolean skipDebugChecks() {
        return Boolean.getBoolean("norterex.skipDebugChecks");
    }

    /**
     * Development builds check repository paths strictly.
     */
    @Nullable
    public static String getRepoPathMode() {
        return DEVELOPMENT ? RepoPath.MODE_STRICT : null;
    }

    /**
     * A short identity of the object for debug output, e.g. "@1b6d3586".
     */
    public static String describe(@Nullable Object object) {
        return object == null ? "@null" : "@" + Integer.toHexString(System.identityHashCode(object));
    }
}
