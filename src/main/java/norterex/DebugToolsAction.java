package norterex;

import java.lang.management.ManagementFactory;

import org.jetbrains.annotations.NotNull;

/**
 * Debug > Tools (debug builds only): runs the garbage collector and shows the Java runtime, the
 * memory in use and the live threads.
 */
final class DebugToolsAction extends LoggingInit {
    DebugToolsAction() {
        super("Tools");
    }

    @Override
    protected void execute() {
        System.gc();
        MessageDialogs.showMessage("debugTools", "Tools", "Runtime state after garbage collection:", describe(), true,
                ExternalToolHandlers.getActiveWindow());
    }

    @NotNull
    static String describe() {
        final Runtime runtime = Runtime.getRuntime();
        final long used = (runtime.totalMemory() - runtime.freeMemory()) / (1024 * 1024);
        return "Java " + Runtime.version() + "\nMemory: " + used + " MB used of " + runtime.maxMemory() / (1024 * 1024) + " MB\nThreads: "
                + ManagementFactory.getThreadMXBean().getThreadCount();
    }
}
