package com.miratra.sc.application;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.CrashReportSettings;
import norterex.Options;

/**
 * What the running program knows about itself: its version and build, and the directory it is
 * installed in (null when it runs from a build tree), and for crash reports where they go.
 */
public final class ApplicationInfo {
    /** Dates in crash logs and reports. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public final String version;
    public final String build;
    private final Path installPath;
    /** Where crash reports go; null in an ApplicationInfo made without reporting. */
    public final AppServices errorReporter;
    /** The report settings the crash dialog offers; null without reporting. */
    public final CrashReportSettings assertionContext;
    /** Runs the crash dialog's work off the UI thread; null without reporting. */
    public final Options assertionOptions;

    public ApplicationInfo(@NotNull String version, @NotNull String build, @Nullable Path installPath) {
        this(version, build, installPath, null, null, null);
    }

    public ApplicationInfo(@NotNull String version, @NotNull String build, @Nullable Path installPath, @Nullable AppServices errorReporter, @Nullable CrashReportSettings assertionContext, @Nullable Options assertionOptions) {
        this.version = version;
        this.build = build;
        this.installPath = installPath;
        this.errorReporter = errorReporter;
        this.assertionContext = assertionContext;
        this.assertionOptions = assertionOptions;
    }

    @Nullable
    public Path getInstallPath() {
        return installPath;
    }
}
