package norterex;

/**
 * Debug-environment aids: SWT reports graphics objects that were not disposed, and uncaught
 * exceptions of any thread are logged.
 */
public final class DebugTools {
    private DebugTools() {
    }

    public static void install() {
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> LogFactory.getLogger("norterex.debug").error("uncaught in " + thread.getName(), e));
        System.setProperty("org.eclipse.swt.graphics.Resource.reportNonDisposed", "true");
    }
}
