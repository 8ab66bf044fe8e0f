package norterex;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jetbrains.annotations.NotNull;

/**
 * A JVM fatal error log (hs_err_pid*.log) read for its message (the error line and the problematic
 * frame of its header) and the known {@link CrashProblem}s it shows.
 */
public final class CrashLog {
    /** The start class of the program; a log of any other JVM is one of a helper. */
    static final String MAIN_CLASS = "com.miratra.norterex.NorteRexLauncher";
    /** Windows process ids above this point to processes being created and never ended. */
    static final long BIG_PID = 1_000_000;
    /** Windows: a page file adding less than this (MB) to the RAM counts as switched off. */
    static final long MIN_PAGEFILE_MB = 1024;

    private static final Pattern PID = Pattern.compile("\\bpid=(\\d+)");
    private static final Pattern WIN_MEMORY = Pattern.compile("physical (\\d+)([kM]).*?TotalPageFile size (\\d+)([kM])");

    private final String message;
    private final Set<CrashProblem> problems;

    private CrashLog(@NotNull String message, @NotNull Set<CrashProblem> problems) {
        this.message = message;
        this.problems = problems;
    }

    @NotNull
    public static CrashLog parse(@NotNull InputStream in, @NotNull OsType os) throws IOException {
        final Set<CrashProblem> problems = EnumSet.noneOf(CrashProblem.class);
        final StringBuilder message = new StringBuilder();
        final BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
        boolean inHeader = true;
        boolean frameNext = false;
        String memoryLine = "";
        for (String line; (line = reader.readLine()) != null; ) {
            if (inHeader && line.startsWith("#")) {
                final String text = line.substring(1).trim();
                if (frameNext && !text.isEmpty()) {
                    message.append('\n').append(text);
                    frameNext = false;
                } else if (text.startsWith("Problematic frame:")) {
                    frameNext = true;
                } else if (message.length() == 0 && (text.contains(" at pc=") || text.startsWith("There is insufficient memory") || text.startsWith("Out of Memory Error"))) {
                    message.append(text);
                }
                final Matcher pid = PID.matcher(text);
                if (os == OsType.win && pid.find() && Long.parseLong(pid.group(1)) > BIG_PID) {
                    problems.add(CrashProblem.BIG_PROCESS_ID);
                }
                if (text.startsWith("There is insufficient memory") || text.startsWith("Out of Memory Error")) {
                    problems.add(CrashProblem.LOW_FREE_MEMORY);
                }
                if (os == OsType.win && text.startsWith("EXCEPTION_IN_PAGE_ERROR")) {
                    problems.add(CrashProblem.EXCEPTION_IN_PAGE_ERROR);
                }
            } else if (!line.startsWith("#")) {
                inHeader = false;
            }
            if (line.startsWith("java_command:") && !line.substring("java_command:".length()).trim().startsWith(MAIN_CLASS)) {
                problems.add(CrashProblem.HELPER_APPLICATION_CRASHED);
            }
            if (line.startsWith("Memory:") || line.startsWith("TotalPageFile")) {
                memoryLine += line + " ";
            }
        }
        final Matcher memory = WIN_MEMORY.matcher(memoryLine);
        if (os == OsType.win && memory.find() && toMb(memory.group(3), memory.group(4)) - toMb(memory.group(1), memory.group(2)) < MIN_PAGEFILE_MB) {
            problems.add(CrashProblem.LOW_TOTAL_PAGEFILE);
        }
        return new CrashLog(message.length() > 0 ? message.toString() : "JVM crash", problems);
    }

    private static long toMb(@NotNull String value, @NotNull String unit) {
        return unit.equals("k") ? Long.parseLong(value) / 1024 : Long.parseLong(value);
    }

    /**
     * The error line of the log, and the problematic frame below it when the log names one.
     */
    @NotNull
    public String getMessage() {
        return message;
    }

    @NotNull
    public Set<CrashProblem> getProblems() {
        return problems;
    }
}
