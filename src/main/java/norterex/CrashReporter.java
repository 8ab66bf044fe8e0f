package norterex;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import com.miratra.norterex.AppContext;
import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Records uncaught exceptions of this run in crash-RUNID.log files in the settings directory, for
 * CrashLogReporter to pick up. Without settings (reporting disabled) nothing is recorded.
 */
public final class CrashReporter {
    private static final String RUN_ID = UUID.randomUUID().toString();
    private static volatile AppContext context;

    private CrashReporter() {
    }

    /**
     * The id of this run, written into every crash report.
     */
    @NotNull
    public static String getRunId() {
        return RUN_ID;
    }

    public static void init(@NotNull Path settingsDir, @Nullable CrashReportSettings settings) {
        if (settings == null) {
            return;
        }
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> {
            StringWriter text = new StringWriter();
            PrintWriter out = new PrintWriter(text);
            out.println("run=" + RUN_ID);
            out.println("thread=" + thread.getName());
            out.println("settings loaded=" + (context != null));
            e.printStackTrace(out);
            out.flush();
            try {
                Files.writeString(settingsDir.resolve("crash-" + RUN_ID + ".log"), text.toString(), StandardCharsets.UTF_8,
                        java.nio.file.StandardOpenOption.CREATE, java.nio.file.StandardOpenOption.APPEND);
            } catch (IOException io) {
                System.err.println(text);
            }
        });
    }

    /**
     * The settings of this run, once loaded.
     */
    public static void setContext(@NotNull AppContext appContext) {
        context = appContext;
    }
}
