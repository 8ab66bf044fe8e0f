package com.miratra.sc.application;

import java.nio.file.Path;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * What the running program knows about itself: its version and build, and the directory it is
 * installed in (null when it runs from a build tree).
 */
public final class ApplicationInfo {
    /** Dates in crash logs and reports. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public final String version;
    public final String build;
    private final Path installPath;

    public ApplicationInfo(@NotNull String version, @NotNull String build, @Nullable Path installPath) {
        this.version = version;
        this.build = build;
        this.installPath = installPath;
    }

    @Nullable
    public Path getInstallPath() {
        return installPath;
    }
}
