package norterex;

/**
 * Whether an SVN clone checks that it generated its files itself (off with the setting
 * "debug.svn.skipCloneGeneratedFileCheck").
 */
public final class CloneCheck {
    private static volatile boolean enabled;

    private CloneCheck() {
    }

    public static void enable() {
        enabled = true;
    }

    public static boolean isEnabled() {
        return enabled;
    }
}
