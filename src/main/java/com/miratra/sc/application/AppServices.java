package com.miratra.sc.application;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.Logger2;
import norterex.Options;

/**
 * The bug and crash report addresses (null when reporting is off). Created on the UI thread, it
 * makes uncaught exceptions of every thread go to the log.
 */
public final class AppServices {
    private final String bugReportUrl;
    private final String crashReportUrl;

    private AppServices(@Nullable String bugReportUrl, @Nullable String crashReportUrl) {
        this.bugReportUrl = bugReportUrl;
        this.crashReportUrl = crashReportUrl;
    }

    /**
     * With replaceHandler false, an uncaught-exception handler already installed is kept.
     */
    @NotNull
    public static AppServices create(@NotNull String productId, @NotNull String version, int build, @NotNull Logger2 log, @Nullable String bugReportUrl, @Nullable String crashReportUrl, @NotNull Options options, boolean replaceHandler) {
        if (replaceHandler || Thread.getDefaultUncaughtExceptionHandler() == null) {
            Thread.setDefaultUncaughtExceptionHandler((thread, e) -> log.error("uncaught exception in " + thread.getName() + " (" + productId + " " + version + " build " + build + ")", e));
        }
        return new AppServices(bugReportUrl, crashReportUrl);
    }

    @Nullable
    public String getBugReportUrl() {
        return bugReportUrl;
    }

    @Nullable
    public String getCrashReportUrl() {
        return crashReportUrl;
    }
}
