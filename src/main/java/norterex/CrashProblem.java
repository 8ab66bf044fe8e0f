package norterex;

import org.jetbrains.annotations.NotNull;

/**
 * A known cause that a JVM crash log ({@link CrashLog}) shows; the id is what crash reports send.
 */
public enum CrashProblem {
    /** The crashed JVM was not the program itself but a helper it started. */
    HELPER_APPLICATION_CRASHED("helper"),
    /** The JVM could not get the memory it asked for. */
    LOW_FREE_MEMORY("memory"),
    /** Windows: the page file is (nearly) switched off, so the commit limit is about the RAM. */
    LOW_TOTAL_PAGEFILE("pagefile"),
    /** Windows: the process id is so high that processes are probably leaking. */
    BIG_PROCESS_ID("pid"),
    /** Windows: a mapped file could not be paged in, a failing disk or network drive. */
    EXCEPTION_IN_PAGE_ERROR("inpage");

    @NotNull
    public final String id;

    CrashProblem(@NotNull String id) {
        this.id = id;
    }
}
