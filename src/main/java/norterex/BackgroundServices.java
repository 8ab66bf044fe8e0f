/*
 * Watches heap use on a scheduled executor and queues a low-memory notice when use passes a share
 * of the maximum. start reads the threshold once, and every minute compares used heap with the JVM
 * maximum. The notice is added through the given executor rather than on the scheduler's thread.
 */
package norterex;

import java.util.Map;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jetbrains.annotations.NotNull;

/**
 * The memory watch (section "memory" of preferences.yml): once a minute the used heap is compared
 * with the maximum, and above "warnPercent" (default 90) a notice suggests a larger -Xmx.
 */
public final class BackgroundServices {
    private final Map<String, Object> section;

    public BackgroundServices(@NotNull Map<String, Object> section) {
        this.section = section;
    }

    public void start(@NotNull ScheduledExecutorService scheduler, @NotNull MessageQueue messageQueue, @NotNull Options options) {
        // Read once, so later changes to the section need a new start; a missing or non-numeric
        // value gives 90.
        final int percent = section.get("warnPercent") instanceof Number n ? n.intValue() : 90;
        scheduler.scheduleWithFixedDelay(() -> {
            final Runtime runtime = Runtime.getRuntime();
            // Heap in use is the committed heap minus its free part.
            final long used = runtime.totalMemory() - runtime.freeMemory();
            // Multiplying both sides avoids integer division: with a maximum of 1000 MB and 90
            // percent, the notice comes once more than 900 MB is used.
            if (used * 100 > runtime.maxMemory() * percent) {
                // A new notice is queued on every check that is over the threshold; the maximum is
                // passed in MB (bytes divided by 1024 times 1024).
                options.execute(() -> messageQueue.add(new LowMemoryNotice(messageQueue, runtime.maxMemory() / 1048576L)));
            }
        }, 1, 1, TimeUnit.MINUTES);
    }

    private static final class LowMemoryNotice extends StartupTask {
        private final long maxMb;

        LowMemoryNotice(@NotNull MessageQueue queue, long maxMb) {
            super("memory.low", null, "Memory is running low.", MessageSeverity.WARNING, null, true, queue);
            this.maxMb = maxMb;
        }

        @Override
        public void describe(@NotNull MessageSink sink) {
            sink.append("More than the configured share of the " + maxMb + " MB of memory is in use. Close windows or raise -Xmx in the .vmoptions file.");
            sink.appendLineBreaks(2);
            appendDismissLink(sink);
        }
    }
}
