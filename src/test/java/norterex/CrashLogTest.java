/*
 * Feeds JVM fatal error log text to CrashLog.parse as UTF-8 bytes, for a given OS, and checks the
 * message it extracts and the set of problems it reports.
 */
package norterex;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.util.EnumSet;

import org.junit.jupiter.api.Test;

/**
 * The causes the crash dialog names, as read from JVM fatal error logs.
 */
class CrashLogTest {
    private static CrashLog parse(String text, OsType os) throws Exception {
        return CrashLog.parse(new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8)), os);
    }

    @Test
    void readsMessageAndWindowsProblems() throws Exception {
        final CrashLog log = parse("#\n# A fatal error has been detected by the Java Runtime Environment:\n#\n"
                + "#  EXCEPTION_IN_PAGE_ERROR (0xc0000006) at pc=0x0000, pid=2000000, tid=12\n#\n"
                + "# Problematic frame:\n# C  [zip.dll+0x1234]\n#\n\n"
                + "Command Line: x\njava_command: com.miratra.norterex.NorteRexLauncher\n"
                + "Memory: 4k page, system-wide physical 16000M (2000M free)\nTotalPageFile size 16500M (AvailPageFile size 100M)\n", OsType.win);

        // The message joins the error line, with its "#  " prefix removed, and the problematic
        // frame line.
        assertEquals("EXCEPTION_IN_PAGE_ERROR (0xc0000006) at pc=0x0000, pid=2000000, tid=12\nC  [zip.dll+0x1234]", log.getMessage());
        // Three problems are reported: the page error itself, the big pid 2000000, and the
        // pagefile with only 100M of 16500M available.
        assertEquals(EnumSet.of(CrashProblem.EXCEPTION_IN_PAGE_ERROR, CrashProblem.BIG_PROCESS_ID, CrashProblem.LOW_TOTAL_PAGEFILE), log.getProblems());
    }

    @Test
    void otherJvmIsAHelperAndWindowsRulesApplyOnlyThere() throws Exception {
        // The log is read as a Linux one: the same big pid is not reported, because that rule
        // applies only on Windows.
        final CrashLog log = parse("# There is insufficient memory for the Java Runtime Environment to continue.\n"
                + "#  SIGSEGV (0xb) at pc=0x0000, pid=2000000, tid=12\n\njava_command: other.Main --x\n", OsType.linux);

        // Insufficient memory gives LOW_FREE_MEMORY, and a java_command naming a class other than
        // the launcher gives HELPER_APPLICATION_CRASHED.
        assertEquals(EnumSet.of(CrashProblem.LOW_FREE_MEMORY, CrashProblem.HELPER_APPLICATION_CRASHED), log.getProblems());
    }
}
