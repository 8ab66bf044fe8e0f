/*
 * Finds JVM crash logs left behind by earlier runs and reports them. run reads the -XX:ErrorFile=
 * pattern from the JVM arguments, keeps the files in its directory that match the pattern around
 * %p, and moves each to a unique temporary name. It parses each log with CrashLog, collects the
 * problems and reports each log through the error reporter. It then packs a header, the logs and
 * an application log into one zip and deletes the temporary copies. Finally it picks the dialog
 * texts from the collected problems and opens a CrashDialogTask pointing at the zip; each failure
 * is logged and either skips a file or ends the run.
 */
package com.miratra.sc.application;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.lang.management.ManagementFactory;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.InvalidPathException;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.attribute.FileTime;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

import com.miratra.io.FileUtil;
import com.miratra.io.IoUtil;
import norterex.CrashLog;
import norterex.CrashProblem;
import norterex.CrashReporter;
import norterex.DialogOpener;
import norterex.LogFactory;
import norterex.Logger2;
import norterex.OsType;
import norterex.PathUtils;
import norterex.Platform;
import norterex.UiContext;

class CrashLogReporter implements Runnable {
    final Logger2 log;
    final UiContext frame;
    final ApplicationInfo appInfo;

    CrashLogReporter(ApplicationInfo appInfo, Logger2 log, UiContext frame) {
        this.appInfo = appInfo;
        this.log = log;
        this.frame = frame;
    }

    @Override
    public void run() {
        final Path errorFilePath = getErrorFilePath();
        // Without the option there is no pattern to search for.
        if (errorFilePath == null) {
            log.warn("No -XX:ErrorFile= parameter found, can't find crash logs.");
            return;
        }
        // A relative value is rejected, so the search never depends on the working directory.
        if (!errorFilePath.isAbsolute()) {
            log.warn("Invalid -XX:ErrorFile= parameter found, can't find crash logs.");
            return;
        }

        final String errorFileName = IoUtil.getFileName(errorFilePath);
        final Path dir = errorFilePath.getParent();
        // A root path has no parent, and an empty file name leaves nothing to match.
        if (dir == null || errorFileName.length() == 0) {
            log.warn("-XX:ErrorFile= contains no file, can't find crash logs.");
            return;
        }

        // A missing directory is created and then yields no logs, which ends the run at the empty
        // check below. A non-directory at that path ends the run at once.
        if (!Files.isDirectory(dir)) {
            if (Files.exists(dir)) {
                log.warn("-XX:ErrorFile= specifies a directory which is obstructed by a file: " + dir);
                return;
            }

            try {
                Files.createDirectories(dir);
            } catch (IOException e) {
                log.warn("-XX:ErrorFile= specifies a directory which could not be created: " + dir, e);
                return;
            }
        }

        final String pid = "%p";
        // The name is split around the %p placeholder. For "hs_err_pid%p.log" the start is
        // "hs_err_pid" and the end is ".log", so "hs_err_pid4242.log" matches. Without %p the
        // whole name is the start and the end is empty, so any file whose name begins with it
        // matches.
        final int pidPos = errorFileName.indexOf(pid);
        final String fileNameStart = pidPos >= 0 ? errorFileName.substring(0, pidPos) : errorFileName;
        final String fileNameEnd = pidPos >= 0 ? errorFileName.substring(pidPos + pid.length()) : "";

        log.info("Searching crash logs in " + dir);
        final List<Path> logFiles = FileUtil.listFiles(dir);
        // Non-matching files are removed through the iterator while looping, which requires the
        // list from FileUtil.listFiles to support removal.
        for (final Iterator<Path> iterator = logFiles.iterator(); iterator.hasNext();) {
            final Path logFile = iterator.next();
            final String logName = IoUtil.getFileName(logFile);
            if (!logName.startsWith(fileNameStart) || !logName.endsWith(fileNameEnd)) {
                iterator.remove();
            }
        }
        if (logFiles.isEmpty()) {
            log.info("Found no crash logs");
            return;
        }

        log.info("Found " + logFiles.size() + " crash logs");

        // A set, so a problem found in several logs counts once.
        final Set<CrashProblem> problems = new HashSet<>();
        // Starts true and stays true only if every parsed log lists HELPER_APPLICATION_CRASHED. It
        // also stays true when no log was parsed at all.
        boolean onlySubprocessProblems = true;

        final List<Path> backupFiles = new ArrayList<>();
        final Map<Path, String> backupToLog = new HashMap<>();
        for (final Path logFile : logFiles) {
            try {
                final String logName = IoUtil.getFileName(logFile);
                // createTempFile reserves a unique name in the same directory, made of the log
                // name, a dot, a random part and ".tmp". It is deleted so the move can take that
                // name, and afterwards the log no longer matches a pattern whose end is non-empty.
                final Path backupFile = Files.createTempFile(logFile.getParent(), logName + ".", ".tmp");
                FileUtil.delete(backupFile);
                FileUtil.move(logFile, backupFile);
                backupFiles.add(backupFile);
                backupToLog.put(backupFile, logName);
            } catch (IOException e) {
                LogFactory.getLogger("core.assertions").error(e.getMessage(), e);
            }
        }

        // Counts logs that were moved, not logs that parsed successfully.
        final boolean multiple = backupFiles.size() >= 2;
        FileTime lastModified = null;

        for (final Path backupFile : backupFiles) {
            try {
                final FileTime backupModified = Files.getLastModifiedTime(backupFile);
                // Keeps the newest modification time across the moved logs, later shown as the
                // crash time.
                if (lastModified == null || backupModified.toMillis() > lastModified.toMillis()) {
                    lastModified = backupModified;
                }

                try (InputStream backupInput = Files.newInputStream(backupFile)) {
                    final OsType target;
                    // The platform decides which OS format CrashLog.parse expects. It is
                    // recomputed for each file, but the result is the same for every file.
                    if (Platform.isWindows()) {
                        target = OsType.win;
                    } else if (Platform.isLinux()) {
                        target = OsType.linux;
                    } else if (Platform.isMac()) {
                        target = OsType.osx;
                    } else {
                        target = OsType.other;
                    }

                    final CrashLog fileProblems = CrashLog.parse(backupInput, target);
                    problems.addAll(fileProblems.getProblems());
                    // Any parsed log without HELPER_APPLICATION_CRASHED turns the flag false for
                    // good.
                    onlySubprocessProblems &= fileProblems.getProblems().contains(CrashProblem.HELPER_APPLICATION_CRASHED);

                    final StringBuilder problemInfo = new StringBuilder();
                    // Problem ids are joined by commas before conversion with
                    // PathUtils.fromString; for example, ids a and b give "a,b".
                    for (final CrashProblem problem : fileProblems.getProblems()) {
                        if (problemInfo.length() > 0) {
                            problemInfo.append(",");
                        }
                        problemInfo.append(problem.id);
                    }

                    final String message = fileProblems.getMessage();
                    // Each log is reported on its own, with its parsed message, original log name
                    // and backup path. An IOException while reading one file skips only that file.
                    appInfo.errorReporter.reportCrash(message, 0, getLogName(backupFile, backupToLog), IoUtil.getPathString(backupFile), PathUtils.fromString(problemInfo.toString()));
                }
            } catch (IOException e) {
                LogFactory.getLogger("core.assertions").error(e.getMessage(), e);
            }
        }

        final Path crashZip;
        try {
            // The zip is placed in the crash directory under a unique name that starts with
            // "hs_err_pid" and ends with ".zip".
            crashZip = Files.createTempFile(dir, "hs_err_pid", ".zip");
            try (ZipOutputStream map = new ZipOutputStream(Files.newOutputStream(crashZip))) {
                map.putNextEntry(new ZipEntry("header.txt"));
                // The writer wraps the zip stream and is flushed rather than closed. Closing it
                // would close the zip, and without the flush its buffered header could land in the
                // next entry.
                final PrintWriter headerOut = new PrintWriter(new OutputStreamWriter(map, StandardCharsets.UTF_8));
                headerOut.println("build=" + appInfo.build);
                headerOut.println("version=" + appInfo.version);
                headerOut.println("run=" + CrashReporter.getRunId());
                headerOut.flush();

                for (final Path backupFile : backupFiles) {
                    final String logName = getLogName(backupFile, backupToLog);
                    // Each moved log is stored under its original name, looked up from its backup
                    // path.
                    map.putNextEntry(new ZipEntry(logName));
                    // A read failure here escapes to the outer catch, which ends the run without a
                    // dialog and leaves the backups on disk.
                    try (InputStream backupInput = Files.newInputStream(backupFile)) {
                        FileUtil.copy(backupInput, map);
                    }
                }

                // An application log at logs/log.txt.0 below the crash directory is added under
                // its bare file name. A failure here is logged but does not stop the zip.
                final String logName = "logs/log.txt.0";
                final Path logFile = dir.resolve(logName);
                if (Files.isRegularFile(logFile)) {
                    try {
                        map.putNextEntry(new ZipEntry(IoUtil.getFileName(logFile)));
                        try (InputStream backupInput = Files.newInputStream(logFile)) {
                            FileUtil.copy(backupInput, map);
                        }
                    } catch (IOException e) {
                        LogFactory.getLogger("core.assertions").error(e.getMessage(), e);
                    }
                }

                map.flush();
            }
            // Backups are deleted only after the zip stream has closed without error.
            for (final Path backupFile : backupFiles) {
                Files.deleteIfExists(backupFile);
            }
        } catch (IOException e) {
            // Any IOException while zipping ends the run with no dialog.
            LogFactory.getLogger("core.assertions").error(e.getMessage(), e);
            return;
        }

        final String title;
        final String summary;
        final boolean askIssue;
        final List<String> reasonLines = new ArrayList<>();
        // The cases are checked in order: only helper crashes, then low free memory, then page
        // errors, otherwise a generic report. askIssue is true only in the memory and page error
        // cases, and only the generic case starts with no heading line.
        if (onlySubprocessProblems) {
            title = "Native Crash Logs";
            summary = "Pull/push/rebase operation crashes have been detected";
            reasonLines.add("Following problems were detected:");
            reasonLines.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871146 Pull/push/rebase operation failures]");
            askIssue = false;
        } else if (problems.contains(CrashProblem.LOW_FREE_MEMORY)) {
            title = "Low System Memory Detected";
            summary = "NorteRex has crashed due to insufficient system memory";
            reasonLines.add("Following problems were detected:");
            askIssue = true;
        } else if (problems.contains(CrashProblem.EXCEPTION_IN_PAGE_ERROR)) {
            title = "Native Crash Logs";
            summary = "NorteRex has crashed due to external reasons";
            reasonLines.add("Following problems were detected:");
            askIssue = true;
        } else {
            title = "Native Crash Logs";
            summary = "NorteRex crash logs have been detected";
            askIssue = false;
        }

        // lastModified is null only when no moved log's time could be read, in which case no crash
        // time line is added.
        if(lastModified != null) {
            final String lastModDate = ApplicationInfo.DATE_FORMAT.format(new Date(lastModified.toMillis()));
            if (multiple) {
                reasonLines.add("NorteRex has crashed multiple times, at " + lastModDate + " at latest.");
            } else {
                reasonLines.add("NorteRex has crashed at " + lastModDate + ".");
            }
        }

        // Each detected problem adds a link line, preceded by a blank-line separator when the list
        // is not empty. For example, low free memory alone yields the heading, the time line, a
        // separator and one link.
        if (problems.contains(CrashProblem.LOW_FREE_MEMORY)) {
            addSeparator(reasonLines);
            reasonLines.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871142 Your system ran out of virtual memory]");
        }
        if (problems.contains(CrashProblem.LOW_TOTAL_PAGEFILE)) {
            addSeparator(reasonLines);
            reasonLines.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871138 Your pagefile is limited to a low size]");
        }
        if (problems.contains(CrashProblem.BIG_PROCESS_ID)) {
            addSeparator(reasonLines);
            reasonLines.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871140 You probably have a process leak on your system]");
        }
        if (problems.contains(CrashProblem.EXCEPTION_IN_PAGE_ERROR)) {
            addSeparator(reasonLines);
            reasonLines.add("\\* [https://www.vendor.example/doc/pages/viewpage.action?pageId=24871169 Storage device failure]");
        }

        // The dialog receives the zip path and the texts chosen above.
        final DialogOpener task = new CrashDialogTask(this, title, summary, reasonLines, askIssue, crashZip);
        task.run();
    }

    @NotNull
    private String getLogName(final Path logFile, final Map<Path, String> backupToLog) {
        // Maps a backup path back to its original log name, and falls back to the path's own file
        // name when there is no entry. run fills backupFiles and the map together, so each backup
        // it passes has an entry.
        final String backupLog = backupToLog.get(logFile);
        if (backupLog != null) {
            return backupLog;
        }

        return IoUtil.getFileName(logFile);
    }

    @Nullable
    private Path getErrorFilePath() {
        // The loop does not stop at the first match, so the last -XX:ErrorFile= argument wins. A
        // value that is not a valid path is logged and treated as absent.
        final List<String> arguments = ManagementFactory.getRuntimeMXBean().getInputArguments();

        final String prefix = "-XX:ErrorFile=";
        String value = null;
        for (final String argument : arguments) {
            if (argument.startsWith(prefix)) {
                value = argument.substring(prefix.length());
            }
        }

        try {
            return value != null ? Paths.get(value) : null;
        } catch (InvalidPathException e) {
            log.warn(e.getMessage());
            return null;
        }
    }

    /**
     * Nothing is added to an empty list, so the first entry never starts with a separator.
     */
    private void addSeparator(final List<String> texts) {
        // Hard newlines between list items
        if (texts.size() > 0) {
            texts.add("\n\n");
        }
    }
}
