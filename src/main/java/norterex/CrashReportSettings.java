package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * Where and how crash and bug reports go.
 */
public interface CrashReportSettings {
    @NotNull
    String getBugTraceUrl();

    @NotNull
    String getCrashTraceUrl();

    @NotNull
    AppEnv getEnvironment();

    @NotNull
    Options getSettings();

    boolean isAutoSubmit();
}
