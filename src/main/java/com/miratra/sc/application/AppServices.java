package com.miratra.sc.application;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import norterex.LogFactory;
import norterex.Logger2;
import norterex.Options;

/**
 * The bug and crash report addresses (null when reporting is off). Created on the UI thread, it
 * makes uncaught exceptions of every thread go to the log.
 */
public final class AppServices {
    private static final Logger2 LOG = LogFactory.getLogger("norterex.report");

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

    /**
     * Posts one crash log to the crash report address, form-encoded: the message, the code (0 for
     * a JVM crash log), the log's name, the problem ids (comma-separated, may be null) and the log
     * text read from logPath. Does nothing when reporting is off; a failure is only logged.
     */
    public void reportCrash(@NotNull String message, int code, @NotNull String logName, @NotNull String logPath, @Nullable String problems) {
        if (crashReportUrl == null) {
            return;
        }
        try {
            final String log = Files.readString(Paths.get(logPath), StandardCharsets.ISO_8859_1);
            final String body = "message=" + encode(message) + "&code=" + code + "&name=" + encode(logName)
                    + (problems != null ? "&problems=" + encode(problems) : "") + "&log=" + encode(log);
            final HttpURLConnection connection = (HttpURLConnection) URI.create(crashReportUrl).toURL().openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(30000);
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            final int status = connection.getResponseCode();
            connection.disconnect();
            if (status != HttpURLConnection.HTTP_OK) {
                LOG.warn("crash report " + logName + " answered with " + status);
            }
        } catch (IOException | IllegalArgumentException e) {
            LOG.warn("could not send crash report " + logName + " to " + crashReportUrl, e);
        }
    }

    @NotNull
    private static String encode(@NotNull String text) {
        return URLEncoder.encode(text, StandardCharsets.UTF_8);
    }
}
