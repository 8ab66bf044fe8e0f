package norterex;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * A line of the blame graph with its links as {@link BlameDebugDump} prints them: the range of the
 * older version it replaced (parent), the line it was taken from (out) and the newer lines that
 * replaced it (child).
 */
public interface GraphLine {
    /** A number of the line, unique in the process. */
    int number();

    /** The version the line originated in, null before it is blamed. */
    @Nullable
    CommitPath ref();

    byte @NotNull [] textBytes();

    /** First line of the older version this line replaced. */
    @Nullable
    GraphLine parentA();

    /** Last line of the older version this line replaced. */
    @Nullable
    GraphLine parentB();

    @Nullable
    BlameVersion parentNode();

    /** The line this one was taken from (the line itself for a line new in its version). */
    @Nullable
    GraphLine outA();

    @Nullable
    BlameVersion outNode();

    /** First newer line that replaced this one. */
    @Nullable
    GraphLine childA();

    /** Last newer line that replaced this one. */
    @Nullable
    GraphLine childB();

    @Nullable
    BlameVersion childNode();
}
